/*
 * The writing side of the field-by-field serializers: the indexed writers name their field,
 * writeString depends on call order, and endEncoding closes the object.
 */
package unnamed;

/** Writes an object's fields; writeString writes the field after the one written last. */
public interface ObjectEncoder {
    void writeBoolean(TypeDescriptor descriptor, int index, boolean value);

    void writeString(TypeDescriptor descriptor, String value);

    void writeElement(TypeDescriptor descriptor, int index, JsonElement value);

    void endEncoding(TypeDescriptor descriptor);
}
