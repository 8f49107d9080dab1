/*
 * A JSON object over a map of elements; toString prints each key quoted and each value through its
 * own toString.
 */
package unnamed;

import org.json.JSONObject;

import java.util.Map;

/** A JSON object; its keys keep their order. */
public final class JsonObject extends JsonElement {
    public static final Companion Companion = new Companion();

    public final Map<String, JsonElement> content;

    public JsonObject(Map<String, JsonElement> content) {
        this.content = content;
    }

    /**
     * Gives null for an absent key and JsonNull for a key set to JSON null.
     */
    public JsonElement get(String key) {
        return content.get(key);
    }

    public boolean containsKey(String key) {
        return content.containsKey(key);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, JsonElement> entry : content.entrySet()) {
            // A comma goes before every entry but the first, e.g. {"a":1,"b":"x"}.
            if (out.length() > 1) out.append(',');
            out.append(JSONObject.quote(entry.getKey())).append(':').append(entry.getValue());
        }
        return out.append('}').toString();
    }

    public static final class Companion {
        public KSerializer serializer() {
            return JsonSerializer.INSTANCE;
        }
    }
}
