/*
 * Adds childSerializers, which gives one serializer per field, to the base serializer contract.
 */
package unnamed;

/** The serializer of a class with fields. */
public interface FieldSerializer extends KSerializer {
    ValueSerializer[] childSerializers();
}
