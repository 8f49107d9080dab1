package unnamed;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for androidx's activity-result launcher: starts the intent for a result. */
public final class ActivityLauncher {
    public final Activity activity;
    public final int requestCode;
    public final ResultCallback callback;
    public final ResultContract contract;

    public ActivityLauncher(Activity activity, int requestCode, ResultCallback callback, ResultContract contract) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.callback = callback;
        this.contract = contract;
    }

    public void launch(Intent intent) {
        // The intent is started as given, while androidx's launcher builds the intent from its
        // input through the contract's createIntent.
        activity.startActivityForResult(intent, requestCode);
    }
}
