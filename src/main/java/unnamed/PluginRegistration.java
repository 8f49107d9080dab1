/*
 * Connects the share_plus method channel to the host activity. A "share" call builds a chooser
 * intent from the call's arguments, starts it and answers success; any other method is answered
 * with notImplemented.
 */
package unnamed;

import android.content.Intent;

import java.util.Map;

/** Registers the plugins this app holds a channel body for: share_plus. */
public abstract class PluginRegistration {
    public static void registerWith(FlutterRuntime engine) {
        HostActivity activity = (HostActivity) engine.activity;
        ShareHelper share = new ShareHelper(activity.getApplicationContext(), activity);
        new CallChannel(engine.dartExecutor, "dev.fluttercommunity.plus/share").setMethodCallHandler((call, result) -> {
            if (!"share".equals(call.method)) {
                result.notImplemented();
                return;
            }
            try {
                Intent chooser = (Intent) new PluginCallLambda(share, (Map) call.arguments, null, 7).invoke(null, null);
                activity.startActivity(chooser);
                result.success(null);
            } catch (Exception e) {
                result.error("Share failed", e.getMessage(), null);
            }
        });
    }
}
