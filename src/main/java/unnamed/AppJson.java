/*
 * Holds one Json instance for the whole app, built once when the class loads.
 */
package unnamed;

/** The app's JSON settings: keys that a type does not know are skipped. */
public final class AppJson {
    public static final Json INSTANCE = new Json(true);
}
