/*
 * The writing side that matches the decoder: beginEncoding opens an object for field writes, and
 * the other methods each write one value.
 */
package unnamed;

public interface ValueEncoder {
    ObjectEncoder beginEncoding(TypeDescriptor descriptor);

    void encodeString(String value);

    void encodeBoolean(boolean value);

    void encodeJsonElement(JsonElement element);
}
