/*
 * Builds a JsonElement tree from what a serializer writes. The serializer either sets result with
 * an encode method or brackets named writes between beginEncoding and endEncoding. encode passes
 * the result on once the serializer returns. fields and position are shared, so one encoder builds
 * one object at a time.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Encodes a value into a JsonElement tree and hands the tree to its consumer. */
public final class JsonEncoder implements ValueEncoder, ObjectEncoder {
    public final Json json;
    public final ResultCallback consumer;
    private JsonElement result;
    private Map<String, JsonElement> fields;
    private int position;

    /** The last argument is the default-argument mask of the original constructor. */
    public JsonEncoder(Json json, ResultCallback consumer, int defaults) {
        this.json = json;
        this.consumer = consumer;
    }

    public void encode(ValueSerializer serializer, Object value) {
        serializer.serialize(this, value);
        consumer.invoke(result);
    }

    @Override
    public ObjectEncoder beginEncoding(TypeDescriptor descriptor) {
        fields = new LinkedHashMap<>();
        position = 0;
        return this;
    }

    @Override
    public void encodeString(String value) {
        result = JsonUtils.stringPrimitive(value);
    }

    @Override
    public void encodeBoolean(boolean value) {
        result = new JsonPrimitive(String.valueOf(value), false);
    }

    @Override
    public void encodeJsonElement(JsonElement element) {
        result = element;
    }

    @Override
    public void writeBoolean(TypeDescriptor descriptor, int index, boolean value) {
        writeElement(descriptor, index, new JsonPrimitive(String.valueOf(value), false));
    }

    @Override
    public void writeString(TypeDescriptor descriptor, String value) {
        // With no index given, the string goes to the element after the last one written, e.g.
        // index 2 after a write at index 1, or index 0 right after beginEncoding.
        writeElement(descriptor, position, JsonUtils.stringPrimitive(value));
    }

    @Override
    public void writeElement(TypeDescriptor descriptor, int index, JsonElement value) {
        // A null value becomes JsonNull; a second write of the same name replaces its value but
        // keeps its first position.
        fields.put(descriptor.getElementName(index), value == null ? JsonNull.INSTANCE : value);
        position = index + 1;
    }

    @Override
    public void endEncoding(TypeDescriptor descriptor) {
        result = new JsonObject(fields);
    }
}
