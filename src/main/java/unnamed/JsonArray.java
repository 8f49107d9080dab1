/*
 * A JSON array; toString joins the elements' JSON texts with commas inside brackets, e.g. [1,"a"].
 */
package unnamed;

import java.util.List;

public final class JsonArray extends JsonElement {
    public final List<JsonElement> content;

    public JsonArray(List<JsonElement> content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return CollectionUtils.joinToString(content, ",", "[", "]", null, 0);
    }
}
