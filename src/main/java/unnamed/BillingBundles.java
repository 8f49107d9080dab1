/*
 * Reads the optional debug message from a billing response bundle and always returns a non-null
 * string.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

public abstract class BillingBundles {
    /** The bundle's DEBUG_MESSAGE, or an empty text when it has none. */
    public static String debugMessageOf(String tag, Bundle bundle) {
        Object message = bundle.get("DEBUG_MESSAGE");
        if (message == null) {
            Log.v(tag, "getDebugMessageFromBundle() got null bundle!");
            return "";
        }
        // A value of any other type is dropped too, so callers only ever get a real string or an
        // empty one.
        return message instanceof String ? (String) message : "";
    }
}
