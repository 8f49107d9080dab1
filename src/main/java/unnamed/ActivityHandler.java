/*
 * Answers method calls on a channel. Only moveTaskToBack is understood; every other method name
 * gets a not-implemented result, so the caller can tell it apart from a failure.
 */
package unnamed;

import android.app.Activity;

/** Serves pro.zenravik.app/activity: moveTaskToBack sends the task back. */
public final class ActivityHandler implements CallChannel.MethodCallHandler {
    public final int kind;
    public final Activity activity;

    public ActivityHandler(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        if ("moveTaskToBack".equals(call.method)) {
            // Passing true moves the whole task back even when this activity is not the task's
            // root.
            activity.moveTaskToBack(true);
            result.success(true);
        } else {
            result.notImplemented();
        }
    }
}
