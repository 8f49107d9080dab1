package unnamed;

import android.app.Activity;

/** Stand-in for the Flutter engine: its Dart executor and the activity it is attached to. */
public final class FlutterRuntime {
    public final DartRunner dartExecutor = new DartRunner();
    public final Activity activity;

    public FlutterRuntime(Activity activity) {
        this.activity = activity;
    }
}
