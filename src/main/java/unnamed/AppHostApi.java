package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.VpnService;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import pro.zenravik.app.MainActivity;

public final class AppHostApi implements HostApiHandler {
    public final MainActivity activity;
    public final MainActivity hostActivity;
    public final AtomicInteger statusSequence = new AtomicInteger(0);
    public volatile boolean vpnRunning;
    public final ActivityLauncher consentLauncher;
    public volatile NetworkType networkType;
    public volatile long lastUpdateMillis;
    public volatile Long lastEventTime;
    public final ConcurrentHashMap activeNetworks;
    public final AtomicInteger consentSequence;
    public final ServiceScope scope;
    public ResultHandler pendingCallback;
    public StatusListener listener;
    public CallbackHolder callbackHolder;
    public final Clock clock;

    public AppHostApi(MainActivity host) {
        this.activity = host;
        this.hostActivity = host;
        ActivityLauncher launcher = host.registerForResult(
                new ResultCallback(0, this),
                new ResultContract(2));
        this.consentLauncher = launcher;
        this.activeNetworks = new ConcurrentHashMap();
        this.consentSequence = new AtomicInteger(0);
        Dispatcher defaultDispatcher = DispatcherProvider.defaultDispatcher;
        this.scope = FileUtils.createScope(CoroutineUtils.plus(DispatcherContext.INSTANCE, new ParentJob()));
        this.clock = new Clock();
    }

    public static NetworkType networkTypeOf(NetworkCapabilities capabilities) {
        return (capabilities.hasTransport(3)) ? NetworkType.WIRED
                : (capabilities.hasTransport(1)) ? NetworkType.WIFI
                : (capabilities.hasTransport(0)) ? NetworkType.CELLULAR
                : NetworkType.UNKNOWN;
    }

    public final VpnConsentResult saveVpnConsent() {
        Context context = this.activity;
        Intent p = VpnService.prepare(context);
        boolean granted = (p == null);
        try {
            SharedPreferences prefs =
                    context.getSharedPreferences("zenravik_vpn", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("consent_granted", granted).apply();
        } catch (Exception ignored) {
        }
        return (p == null)
                ? new VpnConsentResult(ConsentSource.ANDROID_VPN, ConsentState.GRANTED, null)
                : new VpnConsentResult(ConsentSource.ANDROID_VPN, ConsentState.NOT_DETERMINED, null);
    }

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
        ArrayList types = new ArrayList<>();
        for (Network n : (Iterable<Network>) activeNetworks.values()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(n);
            NetworkType t = (caps != null && !caps.hasTransport(4
            ))?
            networkTypeOf(caps):
            null;
            if (t != null) types.add(t);
        }
        if (types.contains(NetworkType.WIRED)) return NetworkType.WIRED;
        if (types.contains(NetworkType.WIFI)) return NetworkType.WIFI;
        if (types.contains(NetworkType.CELLULAR)) return NetworkType.CELLULAR;
        return NetworkType.UNKNOWN;
    }

    public final ConnectivityManager connectivityManager() {
        Object systemService = this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (systemService instanceof ConnectivityManager)
                ? (ConnectivityManager) systemService
                : null;
    }

    public final void onVpnStatusChanged(boolean running) {
        AppLog.log("AppHostApi: onVpnStatusChanged running=" + running);
        int s = this.statusSequence.incrementAndGet();
        boolean prev = this.vpnRunning;
        if (!running) this.vpnRunning = false;
        CoroutineUtils.launch(this.scope, new VpnStatusChangeTask(running, this, prev, s, null));
    }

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
        int s = this.consentSequence.incrementAndGet();
        CoroutineUtils.launch(this.scope,
                new ConsentUpdateTask(s, this, null));
    }
}
