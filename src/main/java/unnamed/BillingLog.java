/*
 * Filters the library's warnings by one shared minimum priority, which can be changed at runtime.
 */
package unnamed;

import android.util.Log;

/** The billing library's log; level is the lowest priority written. */
public abstract class BillingLog {
    public static int level = Log.WARN;

    public static void warn(String tag, String message, Throwable error) {
        // A warning is written only while level is WARN or lower, for example DEBUG; raising level
        // to ERROR silences it.
        if (level <= Log.WARN) Log.w(tag, message, error);
    }
}
