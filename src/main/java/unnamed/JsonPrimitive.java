/*
 * Holds a scalar's text and whether it prints quoted.
 */
package unnamed;

import org.json.JSONObject;

/** A string, number or boolean, kept as its text. */
public class JsonPrimitive extends JsonElement {
    public final String content;
    public final boolean isString;

    public JsonPrimitive(String content, boolean isString) {
        this.content = content;
        this.isString = isString;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        // Strings are quoted and escaped, e.g. a"b prints as "a\"b"; other text prints as is.
        return isString ? JSONObject.quote(content) : content;
    }
}
