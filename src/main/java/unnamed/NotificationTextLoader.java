/*
 * Builds a NotificationTextFactory from the texts file in the run marker directory.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/** Reads run/notification_texts.json, a JSON object of strings; null when missing or unreadable. */
public abstract class NotificationTextLoader {
    public static NotificationTextFactory load(Context context) {
        File file = VpnMarkers.marker(context, "notification_texts.json");
        // A missing file returns null without logging.
        if (!file.isFile()) return null;
        try {
            return new NotificationTextFactory(JsonUtils.asObject(Json.parse(FileUtils.readText(file))).content);
        } catch (Exception e) {
            // Read and parse failures, including a root that is not an object, are logged and also
            // return null, so callers handle a single case.
            AppLog.debug("NotificationTextLoader: texts unreadable: " + e.getMessage());
            return null;
        }
    }
}
