package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public abstract class ReceiverCompat {
    /** The flags (4 is RECEIVER_NOT_EXPORTED) are passed from API 33, which knows them. */
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, flags);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
