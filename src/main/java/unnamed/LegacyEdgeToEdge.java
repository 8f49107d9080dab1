/*
 * Lays the window out behind the status and navigation bars with system UI visibility flags, then
 * makes both bars transparent.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/** The same layout below API 31, through the system UI visibility flags. */
public final class LegacyEdgeToEdge extends Android12EdgeToEdge {
    public final int kind;

    public LegacyEdgeToEdge(int kind, Activity activity) {
        super(activity);
        this.kind = kind;
    }

    @Override
    public void apply() {
        Window window = activity.getWindow();
        // LAYOUT_STABLE keeps the reported insets steady; the other two flags let content extend
        // under the status and navigation bars.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
