/*
 * Forwards every call on its channel, whatever the method name, to AndroidCompat.handleChannelCall
 * with the stored context, leaving the reply to it.
 */
package unnamed;

import android.content.Context;

/** Serves pro.zenravik.app/apk_update. */
public final class ApkUpdateHandler implements CallChannel.MethodCallHandler {
    public final Context context;

    public ApkUpdateHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        AndroidCompat.handleChannelCall(context, call, result);
    }
}
