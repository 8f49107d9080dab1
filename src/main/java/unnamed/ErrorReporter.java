/*
 * Three error paths: one throws IllegalStateException, and the other two write an error log line
 * and return.
 */
package unnamed;

/** report fails the caller; the other two only log and let the caller fall back. */
public abstract class ErrorReporter {
    public static void report(String message) {
        throw new IllegalStateException(message);
    }

    public static void reportError(String message) {
        AppLog.error(message);
    }

    public static void reportMissingValue(Priority priority, String message) {
        // The priority is appended straight after the message with no separator in between.
        AppLog.error(message + priority);
    }
}
