/*
 * The single JSON null: a non-string primitive whose text is the word null.
 */
package unnamed;

public final class JsonNull extends JsonPrimitive {
    public static final JsonNull INSTANCE = new JsonNull();

    private JsonNull() {
        super("null", false);
    }
}
