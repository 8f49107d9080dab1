/*
 * Makes an activity's window draw under the status and navigation bars by turning off
 * system-window fitting and clearing both bar colors.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

/** Lays the window behind transparent system bars (API 31 and later). */
public class Android12EdgeToEdge {
    public final Activity activity;

    public Android12EdgeToEdge(Activity activity) {
        this.activity = activity;
    }

    public void apply() {
        Window window = activity.getWindow();
        // setDecorFitsSystemWindows exists only from API 30, so apply is only valid on a new
        // enough device.
        window.setDecorFitsSystemWindows(false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
