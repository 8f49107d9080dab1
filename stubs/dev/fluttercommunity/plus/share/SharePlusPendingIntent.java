package dev.fluttercommunity.plus.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Stand-in for share_plus' receiver of the chooser's result: it keeps the last result intent. */
public final class SharePlusPendingIntent extends BroadcastReceiver {
    public static volatile Intent result;

    @Override
    public void onReceive(Context context, Intent intent) {
        result = intent;
    }
}
