/*
 * Closes a stream at the end of a block without letting a close failure hide the block's own
 * error.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public abstract class IoHelpers {
    /** Closes the stream; a failure to close is attached to the pending error instead of replacing it. */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        // With no pending error, a close failure is thrown as usual.
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }
}
