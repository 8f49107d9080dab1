package unnamed;

import android.app.FragmentManager;

/** Stand-in for the Flutter activity's fragment host. */
public final class FlutterHost {
    public final FragmentManager fragmentManager;

    public FlutterHost(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
