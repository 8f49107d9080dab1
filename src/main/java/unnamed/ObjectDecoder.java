/*
 * The reading side of the field-by-field serializers: a caller loops on nextFieldIndex until it
 * returns -1, reads each field it finds, then calls endDecoding.
 */
package unnamed;

/** Reads an object's fields; the readers read the field that nextFieldIndex found. */
public interface ObjectDecoder {
    /** The next field's index, or -1 at the end of the object. */
    int nextFieldIndex(TypeDescriptor descriptor);

    boolean readBoolean(TypeDescriptor descriptor, int index);

    /** Null for a JSON null. */
    String readString(TypeDescriptor descriptor);

    JsonElement readElement(TypeDescriptor descriptor);

    void endDecoding(TypeDescriptor descriptor);
}
