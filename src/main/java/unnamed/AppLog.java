/*
 * A static logging facade: each level maps to the matching android.util.Log call with the fixed
 * tag. init writes one start-up line that names the process, at most once per process.
 */
package unnamed;

import android.util.Log;

/** The app's log: every line goes to the platform log under one tag. */
public abstract class AppLog {
    public static final String TAG = "zenravik";

    /**
     * It is volatile so a flag set on one thread is seen on others; it is what keeps init's start
     * line from being written twice.
     */
    public static volatile boolean initialized;

    /** Called once the UI process is attached to its engine. */
    public static void init() {
        if (!initialized) {
            initialized = true;
            debug("AppLog: started in " + AndroidCompat.getProcessName());
        }
    }

    /** Called when the VPN process creates its service. */
    public static void setup() {
        // Shares init's guard, so calling both setup and init in one process logs the start line
        // only once.
        init();
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Exception error) {
        Log.e(TAG, message, error);
    }

    public static void logError(String message, Exception error) {
        // Gives exactly the same output as error(message, error).
        error(message, error);
    }

    public static void trace(Exception error) {
        // Logged at debug level together with the throwable, so the stack trace appears without
        // the line being marked as an error.
        Log.d(TAG, "trace", error);
    }
}
