/*
 * Passes a JsonElement tree through unchanged in both directions.
 */
package unnamed;

/** Any JSON value, as a JsonElement tree. */
public final class JsonSerializer implements KSerializer {
    public static final JsonSerializer INSTANCE = new JsonSerializer();

    @Override
    public TypeDescriptor getDescriptor() {
        // No element descriptor: the value is never read or written field by field.
        return null;
    }

    @Override
    public void serialize(ValueEncoder encoder, Object value) {
        encoder.encodeJsonElement((JsonElement) value);
    }

    @Override
    public Object deserialize(ValueDecoder decoder) {
        return decoder.decodeJsonElement();
    }
}
