/*
 * Hosts the Flutter UI and connects it to the native VPN side. When the engine is configured, the
 * app's plugins are registered, one message channel is bound per host API method to the shared
 * bridge, the current VPN state is published to Dart, a non-VPN network observer is started and
 * two method channels are opened. onCreate installs a crash handler and records recent process
 * exits once per process, then registers a receiver for the VPN status broadcast. onDestroy undoes
 * the observer, the bridge scope and the receiver in turn.
 */
package pro.zenravik.app;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import unnamed.Android12EdgeToEdge;
import unnamed.ActivityHandler;
import unnamed.ApkUpdateHandler;
import unnamed.AppHostApi;
import unnamed.AppLog;
import unnamed.BridgeHostApiSetup;
import unnamed.CallChannel;
import unnamed.ChannelMessenger;
import unnamed.CollectionUtils;
import unnamed.CrashHandler;
import unnamed.DartRunner;
import unnamed.DefaultNetworkCallback;
import unnamed.ExitReasonFormatter;
import unnamed.FileUtils;
import unnamed.FlutterHost;
import unnamed.FlutterHostActivity;
import unnamed.FlutterHostFragment;
import unnamed.FlutterRuntime;
import unnamed.HostApiHandler;
import unnamed.LegacyEdgeToEdge;
import unnamed.MessageChannel;
import unnamed.MessageCodecs;
import unnamed.PluginRegistration;
import unnamed.ReceiverCompat;
import unnamed.StopRequestReceiver;
import unnamed.StringUtils;
import unnamed.VpnMarkers;

public final class MainActivity extends FlutterHostActivity {
    public final AppHostApi bridge = new AppHostApi(this);

    // Receiver for the VPN status broadcast; unregistered in onDestroy.
    public StopRequestReceiver statusReceiver;

    @Override
    public final void configureFlutterEngine(FlutterRuntime flutterEngine) {
        // The Dart executor serves both as the messenger for every channel below and, after the
        // null check, as the messenger for the Dart-side API wrapper.
        DartRunner messenger = flutterEngine.dartExecutor;

        // Plugins are registered here unless the fragment's engine is provided by its host.
        FlutterHostFragment holderFragment = fragment;
        // When the fragment field is not yet set, the fragment is looked up by its
        // "flutter_fragment" tag in the host's fragment manager.
        if (holderFragment == null) {
            holderFragment = (FlutterHostFragment) ((FlutterHost) hostState.host)
                    .fragmentManager.findFragmentByTag("flutter_fragment");
        }
        // Registration also happens when no fragment is found at all; it is skipped only when a
        // fragment exists and its delegate reports a host-provided engine.
        if (holderFragment == null || !holderFragment.delegate.hostProvidedEngine) {
            PluginRegistration.registerWith(flutterEngine);
        }

        // Fails with NullPointerException before any channel is bound if the executor is missing.
        ChannelMessenger binaryMessenger = Objects.requireNonNull(messenger);
        BridgeHostApiSetup bridgeFlutterApi = new BridgeHostApiSetup(binaryMessenger);

        // One message channel per host API method, each served by the bridge.
        MessageChannel channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.getTunFilesDir", MessageCodecs.codec(), null);
        // The handlers differ only by the integer passed with the bridge, so the channel name and
        // its number form the routing pair. The numbers do not follow channel order (this one is
        // 10, setAppIcon is 0), so edit them pair by pair.
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 10) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.readVpnStatus", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 2) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.startVpn", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 3) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.stopVpn", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 4) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.invoke", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 5) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.queryPlatformPermission", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 6) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.requestPlatformPermission", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 7) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.getInstalledApps", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 8) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.androidId", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 9) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.networkType", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 11) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.useSystemExtension", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 12) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.queryLaunchAtLogin", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 13) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.setLaunchAtLogin", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 14) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.openLaunchAtLoginSettings", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 15) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.openNotificationSettings", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 16) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.openVpnSettings", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 17) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.foreignVpnActive", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 18) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.vpnProfileInstalled", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 19) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.setAppIcon", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 0) : null);
        channel = new MessageChannel(messenger,
                "dev.flutter.pigeon.zenravik.BridgeHostApi.getCurrentAppIcon", MessageCodecs.codec(), null);
        channel.setHandler(bridge != null ? new HostApiHandler(bridge, 1) : null);

        // Attach the bridge to the Dart side, publish the current state and watch the network.
        AppLog.init();
        // The Dart-side API wrapper is attached before the first status is published on the next
        // line.
        bridge.flutterApi = bridgeFlutterApi;
        bridge.publishVpnStatus(VpnMarkers.isVpnRunning(bridge.context));
        // The guard keeps a second engine configuration from registering another callback while
        // one is still held; onDestroy clears the field.
        if (bridge.networkCallback == null) {
            ConnectivityManager manager = bridge.connectivityManager();
            if (manager != null) {
                // Only networks with internet access that are not VPNs match, so the callback sees
                // the underlying network rather than a VPN tunnel.
                NetworkRequest request = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                        .build();
                DefaultNetworkCallback callback = new DefaultNetworkCallback(0, bridge);
                try {
                    manager.registerNetworkCallback(request, callback);
                    // The field is set only after registration succeeds, so onDestroy only ever
                    // unregisters a callback that was actually registered.
                    bridge.networkCallback = callback;
                } catch (Exception e) {
                    // A failure is logged rather than thrown. The field stays null, so the next
                    // engine configuration tries again.
                    AppLog.warn("network observer not registered: " + e.getMessage());
                }
            }
        }

        // The APK update handler gets the application context, not this activity, so it does not
        // hold the activity.
        new CallChannel(messenger, "pro.zenravik.app/apk_update")
                .setMethodCallHandler(new ApkUpdateHandler(getApplicationContext()));

        new CallChannel(messenger, "pro.zenravik.app/activity")
                .setMethodCallHandler(new ActivityHandler(10, this));
    }

    /**
     * The steps run in a fixed order: the crash handler, then exit recording, then edge-to-edge,
     * then super.onCreate, then the receiver. All work before super.onCreate uses only the
     * application context and the window helpers.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Installed once per process; uncaught crashes go to run/app_crash.txt.
        if (!crashHandlerInstalled) {
            crashHandlerInstalled = true;
            File crashFile = new File(getApplicationContext().getFilesDir(), "run/app_crash.txt");
            // The handler in place before this one is captured and passed to CrashHandler together
            // with the report file.
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(crashFile, previous));
        }
        // Process exits recorded by the system after the last seen timestamp
        // are written to run/app_exit.txt, once per process.
        if (!exitReasonsRecorded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The flag is set before the work starts, so a failure inside the try is not retried
            // in the same process.
            exitReasonsRecorded = true;
            try {
                ActivityManager am = getSystemService(ActivityManager.class);
                if (am != null) {
                    File seenFile = new File(getApplicationContext().getFilesDir(), "run/app_exit.seen");
                    // If the seen file is missing or does not parse as a number, seen stays 0 and
                    // every returned record counts as fresh.
                    long seen = 0L;
                    if (seenFile.isFile()) {
                        Long stored = StringUtils.toLongOrNull(StringUtils.trim(FileUtils.readText(seenFile)).toString());
                        if (stored != null) seen = stored;
                    }
                    final long seenTimestamp = seen;
                    // At most the four most recent exit records.
                    List<ApplicationExitInfo> fresh = am.getHistoricalProcessExitReasons(getPackageName(), 0, 4)
                            .stream().filter(e -> e.getTimestamp() > seenTimestamp)
                            .collect(Collectors.toList());
                    if (!fresh.isEmpty()) {
                        File report = new File(getApplicationContext().getFilesDir(), "run/app_exit.txt");
                        File parent = report.getParentFile();
                        if (parent != null) parent.mkdirs();
                        // The records are joined with newlines and have no prefix or suffix. The
                        // limit of 30 never truncates here, because at most four records reach
                        // this point.
                        FileUtils.writeText(report, CollectionUtils.joinToString(
                                fresh, "\n", null, null, new ExitReasonFormatter(), 30));
                        // The newest timestamp is stored so these records are not reported again.
                        File seenParent = seenFile.getParentFile();
                        if (seenParent != null) seenParent.mkdirs();
                        // The maximum is found by scanning the list, not by trusting its order.
                        // For 6000 and 5500, newest ends at 6000, and a record at 6000 or earlier
                        // is skipped next time.
                        long newest = fresh.get(0).getTimestamp();
                        for (ApplicationExitInfo e : fresh) {
                            long t = e.getTimestamp();
                            if (t > newest) newest = t;
                        }
                        // Stored as decimal text, which is the form the toLongOrNull parse above
                        // reads back.
                        FileUtils.writeText(seenFile, String.valueOf(newest));
                    }
                }
            } catch (Exception e) {
                // Any failure is only logged. If it happens after the report is written but before
                // the seen file is updated, the same records are reported again in a later
                // process.
                AppLog.error("MainActivity: exit reasons not recorded: " + e.getMessage());
            }
        }
        // Chosen by version: 31 and later take their own implementation.
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new Android12EdgeToEdge(this)
                : new LegacyEdgeToEdge(22, this)).apply();
        // Called after the edge-to-edge helper has been applied and before the receiver is
        // registered.
        super.onCreate(savedInstanceState);
        // The null check stops a second onCreate on the same instance from registering a duplicate
        // receiver.
        if (statusReceiver == null) {
            statusReceiver = new StopRequestReceiver(this, 0);
            IntentFilter filter = new IntentFilter("pro.zenravik.app.VPN_STATUS");
            // The high priority only affects the order of delivery when the broadcast is sent as
            // an ordered broadcast.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            // Internal signal of its own package: nobody external
            // can wake it, no export needed.
            ReceiverCompat.register(this, statusReceiver, filter, RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public final void onDestroy() {
        // The field is cleared before unregistering, so a failing unregister is swallowed and not
        // attempted again.
        DefaultNetworkCallback callback = bridge.networkCallback;
        if (callback != null) {
            bridge.networkCallback = null;
            try {
                ConnectivityManager manager = bridge.connectivityManager();
                if (manager != null) {
                    manager.unregisterNetworkCallback(callback);
                }
            } catch (Exception ignored) {}
        }
        // Cancels the bridge's coroutine scope, so the bridge should not be used for work after
        // this point.
        FileUtils.cancelScope(bridge.scope);
        // Unregister errors, such as a receiver that was never registered, are ignored so that
        // super.onDestroy still runs.
        if (statusReceiver != null) try { unregisterReceiver(statusReceiver); } catch (Exception ignored) {}
        statusReceiver = null;
        super.onDestroy();
    }

    // Set once per process.
    public static volatile boolean exitReasonsRecorded = false;

    // Set once per process.
    public static volatile boolean crashHandlerInstalled = false;
}
