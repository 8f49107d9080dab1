/*
 * Registers a broadcast receiver and chooses the platform call by the running API level.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public abstract class ReceiverCompat {
    /** The flags (RECEIVER_NOT_EXPORTED among them) are passed from API 33, which knows them. */
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, flags);
        } else {
            // Older versions get the two-argument call, so the flags have no effect there.
            context.registerReceiver(receiver, filter);
        }
    }
}
