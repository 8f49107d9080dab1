package unnamed;

/** A JSON value; toString gives its JSON text. */
public abstract class JsonElement {
}
