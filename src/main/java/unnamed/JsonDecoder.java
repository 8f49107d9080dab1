/*
 * Reads one JsonElement either as a whole value or as an object field by field. For an object the
 * serializer calls beginDecoding, then calls nextFieldIndex until it returns -1, reading each
 * field before asking for the next. The iterator and current field are shared state, so reads must
 * follow nextFieldIndex.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

/** Decodes a value from a JsonElement tree. */
public final class JsonDecoder implements ValueDecoder, ObjectDecoder {
    public final Json json;
    public final JsonElement element;
    private Iterator<Map.Entry<String, JsonElement>> fields;
    private JsonElement current;

    public JsonDecoder(Json json, JsonElement element) {
        this.json = json;
        this.element = element;
    }

    @Override
    public ObjectDecoder beginDecoding(TypeDescriptor descriptor) {
        // Throws IllegalArgumentException unless the element is an object; fields are visited in
        // the object's key order.
        fields = JsonUtils.asObject(element).content.entrySet().iterator();
        return this;
    }

    @Override
    public int nextFieldIndex(TypeDescriptor descriptor) {
        while (fields.hasNext()) {
            Map.Entry<String, JsonElement> field = fields.next();
            int index = descriptor.getElementIndex(field.getKey());
            if (index >= 0) {
                current = field.getValue();
                return index;
            }
            // An unknown key is skipped only with ignoreUnknownKeys; otherwise the first one
            // aborts decoding.
            if (!json.ignoreUnknownKeys) throw new IllegalArgumentException("Unknown key '" + field.getKey() + "'");
        }
        return -1;
    }

    @Override
    public boolean readBoolean(TypeDescriptor descriptor, int index) {
        // Accepts true or false in any case, quoted or not, e.g. "TRUE"; null and any other text
        // throw.
        Boolean value = current instanceof JsonPrimitive ? JsonUtils.booleanOrNull((JsonPrimitive) current) : null;
        if (value == null) throw new IllegalArgumentException("Expected a boolean, got " + current);
        return value;
    }

    @Override
    public String readString(TypeDescriptor descriptor) {
        // JSON null reads as a null string, and a number reads as its text, e.g. 5 gives "5".
        if (current instanceof JsonNull) return null;
        if (!(current instanceof JsonPrimitive)) JsonUtils.unexpectedType(current, "JsonPrimitive");
        return ((JsonPrimitive) current).content;
    }

    @Override
    public JsonElement readElement(TypeDescriptor descriptor) {
        return current;
    }

    @Override
    public void endDecoding(TypeDescriptor descriptor) {
    }

    @Override
    public String decodeString() {
        // JsonNull is a JsonPrimitive, so it is excluded by name; a top-level null is rejected
        // here, though readString allows one in a field.
        if (!(element instanceof JsonPrimitive) || element instanceof JsonNull) JsonUtils.unexpectedType(element, "string");
        return ((JsonPrimitive) element).content;
    }

    @Override
    public boolean decodeBoolean() {
        Boolean value = element instanceof JsonPrimitive ? JsonUtils.booleanOrNull((JsonPrimitive) element) : null;
        if (value == null) throw new IllegalArgumentException("Expected a boolean, got " + element);
        return value;
    }

    @Override
    public JsonElement decodeJsonElement() {
        return element;
    }
}
