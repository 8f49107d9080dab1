/*
 * Sends user-facing messages to the log through AppLog: show writes at error level and warn at
 * warning level.
 */
package unnamed;

/** Messages about dropped input and misuse; they are logged, never thrown. */
public abstract class UserMessages {
    public static void show(String message) {
        AppLog.error(message);
    }

    public static void warn(String message) {
        AppLog.warn(message);
    }
}
