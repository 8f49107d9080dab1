/*
 * Reads values from a serialized form: beginDecoding opens an object for field-by-field reads, and
 * the other methods each read one value.
 */
package unnamed;

public interface ValueDecoder {
    ObjectDecoder beginDecoding(TypeDescriptor descriptor);

    String decodeString();

    boolean decodeBoolean();

    JsonElement decodeJsonElement();
}
