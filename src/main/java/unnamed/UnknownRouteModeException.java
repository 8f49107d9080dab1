/*
 * An IllegalStateException whose message is always the same fixed text.
 */
package unnamed;

public final class UnknownRouteModeException extends IllegalStateException {
    public UnknownRouteModeException() {
        super("unknown route mode");
    }
}
