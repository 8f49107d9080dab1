/*
 * Connects a host UI to the Android VPN service and device state. VPN consent comes from
 * VpnService.prepare, and the outcome is kept as a flag in private SharedPreferences that later
 * reads return. Network type is read from ConnectivityManager, and launcher icons are switched by
 * enabling one activity alias and disabling the others. Start and stop go through VpnMarkers. The
 * asynchronous replies and status updates run as tasks launched on one shared scope, and some of
 * those tasks carry sequence numbers taken from atomic counters.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.VpnService;
import android.provider.Settings;

import libXray.LibXray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import pro.zenravik.app.MainActivity;

public final class AppHostApi extends VpnStatusBridge implements BridgeHostApi {
    public final MainActivity activity;
    public final MainActivity hostActivity;
    /**
     * Each onVpnStatusChanged call takes the next number and hands it to the task it launches, so
     * those tasks carry their order.
     */
    public final AtomicInteger statusSequence = new AtomicInteger(0);
    /**
     * Only publishVpnStatus sets this to true, while onVpnStatusChanged clears it at once when the
     * VPN stops.
     */
    public volatile boolean vpnRunning;
    public final ActivityLauncher consentLauncher;
    public volatile NetworkType networkType;
    public volatile long lastUpdateMillis;
    public volatile Long lastEventTime;
    /**
     * Only the values are read here, as the set of networks that activeNetworkType falls back to.
     */
    public final ConcurrentHashMap<Network, Network> activeNetworks;
    /**
     * Each dispatchConsentUpdate call takes the next number for the ConsentUpdateTask it launches.
     */
    public final AtomicInteger consentSequence;
    public final ServiceScope scope;
    public ResultHandler pendingCallback;
    public StatusListener listener;
    public CallbackHolder callbackHolder;
    public final Clock clock;
    public final Context context;
    public DefaultNetworkCallback networkCallback;
    /** The launcher entries that the manifest declares, as activity-alias ".Icon_" + name. */
    public static final String[] APP_ICONS = {"default", "alt"};

    public AppHostApi(MainActivity host) {
        this.activity = host;
        this.hostActivity = host;
        this.context = host;
        // The callback is given this instance, so consent results from the launched contract come
        // back to this object.
        this.consentLauncher = host.registerForResult(
                new ResultCallback(0, this),
                new ResultContract(2));
        this.activeNetworks = new ConcurrentHashMap<>();
        this.consentSequence = new AtomicInteger(0);
        // Every coroutine launched in this class runs in this scope, on DispatcherContext.INSTANCE
        // under a ParentJob.
        this.scope = FileUtils.createScope(CoroutineUtils.plus(DispatcherContext.INSTANCE, new ParentJob()));
        this.clock = new Clock();
    }

    /**
     * The checks run in a fixed order: wired beats Wi-Fi, which beats cellular. For example,
     * capabilities with both WIFI and CELLULAR give WIFI, and a network with only a VPN transport
     * gives UNKNOWN.
     */
    public static NetworkType networkTypeOf(NetworkCapabilities capabilities) {
        return (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) ? NetworkType.WIRED
                : (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) ? NetworkType.WIFI
                : (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) ? NetworkType.CELLULAR
                : NetworkType.UNKNOWN;
    }

    /**
     * VpnService.prepare returns null when the app already holds VPN consent, and an Intent when
     * the user still has to be asked. A failed preference write is ignored, and the returned state
     * still follows prepare.
     */
    public final VpnConsentResult saveVpnConsent() {
        Context context = this.activity;
        Intent consentIntent = VpnService.prepare(context);
        boolean granted = (consentIntent == null);
        try {
            SharedPreferences prefs =
                    context.getSharedPreferences("zenravik_vpn", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("consent_granted", granted).apply();
        } catch (Exception ignored) {
        }
        return (consentIntent == null)
                ? new VpnConsentResult(ConsentSource.ANDROID_VPN, ConsentState.GRANTED, null)
                : new VpnConsentResult(ConsentSource.ANDROID_VPN, ConsentState.NOT_DETERMINED, null);
    }

    /**
     * The default network is tried first. If it is missing or of unknown type, the tracked
     * networks that are not VPNs are pooled and the same priority picks the type. For example,
     * tracked cellular and Wi-Fi networks give WIFI.
     */
    public final NetworkType activeNetworkType() {
        NetworkCapabilities defaultCaps;
        ConnectivityManager cm = this.connectivityManager();
        if (cm == null) return NetworkType.UNKNOWN;

        Network activeNetwork = cm.getActiveNetwork();
        defaultCaps = (activeNetwork != null) ? cm.getNetworkCapabilities(activeNetwork) : null;
        if (defaultCaps != null) {
            NetworkType t = networkTypeOf(defaultCaps);
            if (t != NetworkType.UNKNOWN) return t;
        }
        // Fall back to the other tracked networks, ignoring VPN transports.
        ArrayList<NetworkType> types = new ArrayList<>();
        for (Network n : activeNetworks.values()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(n);
            // A null result means the network is no longer known to the system, so it is skipped
            // along with VPN transports.
            NetworkType t = (caps != null && !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                    ? networkTypeOf(caps)
                    : null;
            if (t != null) types.add(t);
        }
        if (types.contains(NetworkType.WIRED)) return NetworkType.WIRED;
        if (types.contains(NetworkType.WIFI)) return NetworkType.WIFI;
        if (types.contains(NetworkType.CELLULAR)) return NetworkType.CELLULAR;
        return NetworkType.UNKNOWN;
    }

    public final ConnectivityManager connectivityManager() {
        Object systemService = this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The instanceof check turns a null or unexpected service into null, which callers treat
        // as UNKNOWN.
        return (systemService instanceof ConnectivityManager)
                ? (ConnectivityManager) systemService
                : null;
    }

    public final void onVpnStatusChanged(boolean running) {
        AppLog.log("AppHostApi: onVpnStatusChanged running=" + running);
        int sequence = this.statusSequence.incrementAndGet();
        // The previous value is captured before a stop clears the flag, so the task receives the
        // state before this change. A start does not set the flag here; that is left to the task.
        boolean prev = this.vpnRunning;
        if (!running) this.vpnRunning = false;
        CoroutineUtils.launch(this.scope, new VpnStatusChangeTask(running, this, prev, sequence, null));
    }

    /**
     * Only the stored flag is read, and VpnService.prepare is not called. A missing key or a
     * failed read gives NOT_DETERMINED, and the result reflects the last saveVpnConsent.
     */
    public final VpnConsentResult getVpnConsent() {
        Context context = this.activity;
        boolean saved = false;
        try {
            SharedPreferences prefs =
                    context.getSharedPreferences("zenravik_vpn", Context.MODE_PRIVATE);
            saved = prefs.getBoolean("consent_granted", false);
        } catch (Exception ignored) {
        }
        return saved
                ? new VpnConsentResult(ConsentSource.ANDROID_VPN, ConsentState.GRANTED, null)
                : new VpnConsentResult(ConsentSource.ANDROID_VPN, ConsentState.NOT_DETERMINED, null);
    }

    public final void dispatchConsentUpdate() {
        int sequence = this.consentSequence.incrementAndGet();
        CoroutineUtils.launch(this.scope,
                new ConsentUpdateTask(sequence, this, null));
    }

    public final void publishVpnStatus(boolean running) {
        // The flag is set before the task is launched, so readers on this thread see the new state
        // at once.
        this.vpnRunning = running;
        CoroutineUtils.launch(this.scope, new PluginCallLambda(this, new VpnStatus(running), null, 0));
    }

    public final ComponentName iconComponent(String name) {
        // For package "a.b" and name "alt", this gives component "a.b.Icon_alt".
        return new ComponentName(context, context.getPackageName() + ".Icon_" + name);
    }

    @Override
    public void setAppIcon(String name) {
        // Without this check, an unknown name would make the loop below disable every alias and
        // leave no launcher entry.
        if (!Arrays.asList(APP_ICONS).contains(name)) {
            throw new IllegalArgumentException("unknown app icon: " + name);
        }
        PackageManager pm = context.getPackageManager();
        for (String icon : APP_ICONS) {
            // Exactly one alias ends up enabled. DONT_KILL_APP keeps the running process alive
            // while the component states change.
            pm.setComponentEnabledSetting(iconComponent(icon), icon.equals(name)
                    ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /** The enabled launcher entry; the first one while none was switched. */
    @Override
    public String getCurrentAppIcon() {
        PackageManager pm = context.getPackageManager();
        for (String icon : APP_ICONS) {
            // An alias left in COMPONENT_ENABLED_STATE_DEFAULT does not match this check, which is
            // why an untouched install falls through to the first entry.
            if (pm.getComponentEnabledSetting(iconComponent(icon)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return icon;
            }
        }
        return APP_ICONS[0];
    }

    @Override
    public void readVpnStatus(ReplyCallback callback) {
        // The callback is answered from the launched task and not on this call.
        CoroutineUtils.launch(scope, new PluginCallLambda(callback, this, callback, 1));
    }

    @Override
    public void startVpn() {
        VpnMarkers.requestStart(context);
    }

    @Override
    public void stopVpn() {
        // The stop reason is recorded before the stop is requested.
        VpnMarkers.recordStop(context, "stopped by user from the app");
        VpnMarkers.requestStop(context);
    }

    /** The core is asked off the main thread; its answer is replied on the main thread. */
    @Override
    public void invoke(String request, ReplyCallback callback) {
        IoDispatcher.INSTANCE.dispatch(() -> {
            ResultBox result;
            // Any Throwable from the core, errors included, is wrapped into the ResultBox, so the
            // callback receives a reply either way.
            try {
                result = new ResultBox(LibXray.invoke(request));
            } catch (Throwable t) {
                result = new ResultBox(t);
            }
            // A final copy is needed because the lambda below can only capture an effectively
            // final variable.
            ResultBox answer = result;
            DispatcherContext.INSTANCE.dispatch(() -> callback.reply(answer));
        });
    }

    @Override
    public void queryPlatformPermission(ReplyCallback callback) {
        CoroutineUtils.launch(scope, new PluginCallLambda(callback, this, callback, 3));
    }

    @Override
    public void requestPlatformPermission(ReplyCallback callback) {
        CoroutineUtils.launch(scope, new PluginCallLambda(this, callback, callback, 4));
    }

    @Override
    public void getInstalledApps(ReplyCallback callback) {
        CoroutineUtils.launch(scope, new PluginCallLambda(this, callback, callback, 2));
    }

    @Override
    public String androidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getTunFilesDir() {
        return context.getFilesDir().getAbsolutePath();
    }

    @Override
    public NetworkType networkType() {
        return activeNetworkType();
    }

    @Override
    public boolean useSystemExtension() {
        return false;
    }

    @Override
    public boolean queryLaunchAtLogin() {
        // Only the stored preference is returned; nothing in this class acts on it at boot.
        return context.getSharedPreferences("zenravik_vpn", Context.MODE_PRIVATE).getBoolean("launch_at_login", false);
    }

    @Override
    public void setLaunchAtLogin(boolean enabled) {
        context.getSharedPreferences("zenravik_vpn", Context.MODE_PRIVATE).edit().putBoolean("launch_at_login", enabled).apply();
    }

    /** Android starts a VPN at boot through its always-on setting, on the VPN settings screen. */
    @Override
    public void openLaunchAtLoginSettings() {
        openVpnSettings();
    }

    @Override
    public void openNotificationSettings() {
        // The context is the activity, so the intent can be started without
        // FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName()));
    }

    @Override
    public void openVpnSettings() {
        context.startActivity(new Intent(Settings.ACTION_VPN_SETTINGS));
    }

    @Override
    public boolean foreignVpnActive() {
        return VpnMarkers.isAnotherVpnActive(context);
    }

    @Override
    public boolean vpnProfileInstalled() {
        // This relies on the flag stored by saveVpnConsent, not on a fresh VpnService.prepare
        // check.
        return getVpnConsent().state == ConsentState.GRANTED;
    }
}
