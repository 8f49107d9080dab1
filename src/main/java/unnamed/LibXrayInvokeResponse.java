/*
 * Builds the core's reply from the fields that were decoded.
 */
package unnamed;

/** The core's answer to a request: success, or the error it failed with. */
public final class LibXrayInvokeResponse {
    public final boolean success;
    public final String error;

    /** Bit 0 of seenFields marks success as read and bit 1 error; a field not read keeps its default. */
    public LibXrayInvokeResponse(int seenFields, String error, boolean success) {
        // E.g. seenFields 2 with success true gives success false and keeps error; seenFields 0
        // gives false and null.
        this.success = (seenFields & 1) != 0 && success;
        this.error = (seenFields & 2) != 0 ? error : null;
    }
}
