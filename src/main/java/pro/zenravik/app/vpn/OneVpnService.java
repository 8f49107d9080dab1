/*
 * Runs the device VPN. It builds a TUN interface from a start request file, gives the interface's
 * descriptor to the LibXray core inside a rewritten JSON request, and tears both down again.
 * Starts and stops are paired through resourcesIdle, which lets one start hold the resources until
 * stopTun releases them. Each start and stop also bumps startGeneration, so startTunnel and
 * reportStartError ignore work that carries an older number. onStartCommand tells a user start, a
 * notification stop and a system restart apart, using marker files under the app's run directory
 * and a limit of three automatic restarts per ten minutes. A core that does not stop within two
 * seconds sets the process-wide xrayStuck flag; after that, stops skip the core and hand over to
 * markCoreStuck.
 */
package pro.zenravik.app.vpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.service.quicksettings.TileService;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import libXray.LibXray;

import pro.zenravik.app.MainActivity;
import pro.zenravik.app.R;
import pro.zenravik.app.tile.OneQuickSettingsTileService;
import pro.zenravik.app.widget.GbVpnWidgetProvider;

import unnamed.AppJson;
import unnamed.AppLog;
import unnamed.Checks;
import unnamed.CidrRoute;
import unnamed.CollectionUtils;
import unnamed.Coroutines;
import unnamed.DefaultNetworkCallback;
import unnamed.DnsBridge;
import unnamed.EmptyList;
import unnamed.ErrorReporter;
import unnamed.ExitRunnable;
import unnamed.FileUtils;
import unnamed.IoDispatcher;
import unnamed.Json;
import unnamed.JsonArray;
import unnamed.JsonElement;
import unnamed.JsonEncoder;
import unnamed.JsonNull;
import unnamed.JsonObject;
import unnamed.JsonPrimitive;
import unnamed.JsonSerializer;
import unnamed.JsonUtils;
import unnamed.KSerializer;
import unnamed.NotificationChannels;
import unnamed.NotificationTextFactory;
import unnamed.NotificationTextLoader;
import unnamed.ReceiverCompat;
import unnamed.ResultCallback;
import unnamed.ResultHolder;
import unnamed.RouteMode;
import unnamed.RouteTables;
import unnamed.ServiceScope;
import unnamed.StartRequest;
import unnamed.StopRequestReceiver;
import unnamed.StopXrayTask;
import unnamed.StopXrayThread;
import unnamed.StringUtils;
import unnamed.SupervisorJob;
import unnamed.TunConfig;
import unnamed.TunnelLoop;
import unnamed.UnknownRouteModeException;
import unnamed.UserMessages;
import unnamed.VpnMarkers;
import unnamed.XrayCommand;
import unnamed.XrayEnv;
import unnamed.XrayPayload;
import unnamed.XrayRequest;

public final class OneVpnService extends VpnService {
    /**
     * Set when establish() succeeds for the current generation, and cleared by stopTun after
     * closing it. While it is non-null, onStartCommand does not start again.
     */
    public volatile ParcelFileDescriptor tunDescriptor;
    /**
     * onStartCommand reads this so it does not start twice; stopTun resets it to false.
     */
    public volatile boolean running;
    /**
     * Session start in epoch milliseconds, or zero when there is no session. startVpn sets it only
     * while it is zero, and the notification uses it as the chronometer base.
     */
    public volatile long startedAtMillis;
    public boolean receiverRegistered;
    public boolean coreStarted;
    /**
     * Trimmed IPv4 DNS taken from the TUN config. setCoreDns does nothing while this is null and
     * uses it as its last fallback.
     */
    public volatile String tunDns;
    public DefaultNetworkCallback networkCallback;
    /**
     * When set, findUnderlyingDns reads DNS servers from this network instead of looking up the
     * active one. stopTun clears it together with networkCallback.
     */
    public volatile Network underlyingNetwork;
    /**
     * MTU of the TUN interface in bytes, passed to the builder in startTunnel.
     */
    public final int mtu;
    // Incremented on every start and stop so that stale work can detect it
    public final AtomicInteger startGeneration;
    /**
     * True while no start holds the tunnel resources. startVpn flips it from true to false and
     * stopTun flips it from false to true, so a second start or a second stop in a row does
     * nothing.
     */
    public final AtomicBoolean resourcesIdle;
    /**
     * Coroutine scope that runs TunnelLoop. The supervisor job keeps one failed child from
     * cancelling the others, and onDestroy cancels the whole scope.
     */
    public final ServiceScope serviceScope;
    public final StopRequestReceiver stopReceiver;
    /**
     * Passed to LibXray.setDNS. Its owner points at this service only while a core request is
     * being run, and stopTun clears it.
     */
    public final DnsBridge xrayBridge;

    public OneVpnService() {
        this.mtu = 1420;
        startGeneration = new AtomicInteger(0);
        resourcesIdle = new AtomicBoolean(true);
        serviceScope = FileUtils.createScope(Coroutines.plus(IoDispatcher.INSTANCE, new SupervisorJob()));
        stopReceiver = new StopRequestReceiver(this, 2);
        xrayBridge = new DnsBridge(15, false);
    }

    /**
     * Rewrites a core run request so that the core receives the TUN descriptor and the panel DNS,
     * then re-encodes it. Only IllegalArgumentException is caught here, and it yields null. The
     * IllegalStateException thrown for a missing payload or empty JSON is not caught, so it
     * reaches the caller.
     */
    public static String injectTunFd(int tunFd, String requestText, String dnsV4) {
        try {
            Json json = AppJson.INSTANCE;
            XrayRequest request = (XrayRequest) json.decodeFromString(XrayRequest.Companion.serializer(), requestText);
            XrayPayload payload = request.payload;
            if (payload == null) {
                throw new IllegalStateException("runXray payload is empty");
            }
            String xrayJson = payload.json;
            if (xrayJson == null || xrayJson.length() == 0) {
                throw new IllegalStateException("xrayJson is empty");
            }

            JsonObject xrayConfig = JsonUtils.asObject((JsonElement) json.decodeFromString(
                    JsonSerializer.INSTANCE, xrayJson));
            // A config without "env", or one whose env decodes to null, is treated as an env with
            // all three fields null.
            JsonElement envElement = xrayConfig.get("env");

            XrayEnv env;
            if (envElement == null
                    || (env = (XrayEnv) json.decodeFromJsonElement(XrayEnv.Companion.serializer(), envElement)) == null) {
                env = new XrayEnv(null, null, null);
            }

            // Asset and cert paths are kept, and the third field becomes the descriptor number as
            // a decimal string: tunFd 37 becomes "37".
            XrayEnv newEnv = new XrayEnv(
                    env.assetPath,
                    env.certPath,
                    String.valueOf(tunFd)
            );

            // Copies the top-level keys in their original order, drops the old "env", and passes
            // "dns" through withPanelDns. The new env is added last, so it moves to the end of the
            // object.
            LinkedHashMap<String, JsonElement> configContent = new LinkedHashMap<>();
            Iterator<Map.Entry<String, JsonElement>> iterator =
                    xrayConfig.content.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonElement> entry = iterator.next();
                String key = entry.getKey();
                JsonElement value = entry.getValue();
                if (Checks.areEqual(key, "env")) {
                    continue;
                }
                if (Checks.areEqual(key, "dns")) {
                    value = withPanelDns(value, dnsV4);
                }
                configContent.put(key, value);
            }

            KSerializer envSerializer = XrayEnv.Companion.serializer();
            // The encoder hands its result to the holder through the callback. An empty holder
            // means encoding produced nothing, and that is raised as an uninitialized-value error.
            ResultHolder holder = new ResultHolder();
            new JsonEncoder(json, new ResultCallback(9, holder), 1).encode(envSerializer, newEnv);
            Object encodedEnv = holder.value;
            if (encodedEnv == null) {
                Checks.throwUninitialized("result");
                throw null;
            }
            configContent.put("env", (JsonElement) encodedEnv);

            JsonObject newXrayConfig = new JsonObject(configContent);
            String safeXrayJson = json.encodeToString(JsonObject.Companion.serializer(), newXrayConfig);

            // Only the config JSON changes; the request id, the command and the payload timestamp
            // are carried over unchanged.
            XrayPayload safePayload = new XrayPayload(
                    safeXrayJson,
                    payload.timestamp
            );

            XrayRequest safeRequest = new XrayRequest(
                    request.id,
                    request.command,
                    safePayload
            );

            return json.encodeToString(XrayRequest.Companion.serializer(), safeRequest);
        } catch (IllegalArgumentException t) {
            // A request that cannot be parsed is dropped
            UserMessages.show("invalid Xray run request");
            return null;
        }
    }

    /**
     * Points any local "panelDns" resolver at the given IPv4 address. The input is returned as it
     * is when dnsV4 is null or empty, when the element is not an object, when "servers" is not an
     * array, or when no server matches.
     */
    public static JsonElement withPanelDns(JsonElement dnsElement, String dnsV4) {
        if (dnsV4 == null || dnsV4.length() == 0) {
            return dnsElement;
        }
        JsonObject dns = dnsElement instanceof JsonObject ? (JsonObject) dnsElement : null;
        if (dns == null) {
            return dnsElement;
        }
        Object serversElement = dns.get("servers");
        JsonArray servers = serversElement instanceof JsonArray ? (JsonArray) serversElement : null;
        if (servers == null) {
            return dnsElement;
        }

        List<JsonElement> patchedServers = new ArrayList<JsonElement>();
        boolean changed = false;
        for (JsonElement serverElement : servers.content) {
            JsonObject server = serverElement instanceof JsonObject ? (JsonObject) serverElement : null;
            JsonElement tagElement = server != null ? server.get("tag") : null;
            JsonPrimitive tagPrimitive = tagElement instanceof JsonPrimitive ? (JsonPrimitive) tagElement : null;
            String tag = tagPrimitive != null && !(tagPrimitive instanceof JsonNull) ? tagPrimitive.getContent() : null;
            JsonElement addressElement = server != null ? server.get("address") : null;
            JsonPrimitive addressPrimitive = addressElement instanceof JsonPrimitive ? (JsonPrimitive) addressElement : null;
            String address = addressPrimitive != null && !(addressPrimitive instanceof JsonNull)
                    ? addressPrimitive.getContent() : null;
            if (server != null
                    && Checks.areEqual(tag, "panelDns")
                    && "localhost".equalsIgnoreCase(address)) {
                // A local panelDns is replaced with the given IPv4 resolver
                LinkedHashMap<String, JsonElement> patched = new LinkedHashMap<String, JsonElement>();
                for (Map.Entry<String, JsonElement> entry : server.content.entrySet()) {
                    String key = entry.getKey();
                    JsonElement value = entry.getValue();
                    if (Checks.areEqual(key, "address")) {
                        value = JsonUtils.stringPrimitive(dnsV4);
                    }
                    patched.put(key, value);
                }
                // A timeoutMs the server already has is kept; 1500 is added only when the key is
                // absent.
                if (!server.containsKey("timeoutMs")) {
                    patched.put("timeoutMs", JsonUtils.numberPrimitive(1500));
                }
                patchedServers.add(new JsonObject(patched));
                changed = true;
                continue;
            }
            // Servers that do not match, including non-object entries, are copied through
            // unchanged and stay in their original positions.
            patchedServers.add(serverElement);
        }
        JsonArray patchedServersElement = new JsonArray(patchedServers);

        if (!changed) {
            return dnsElement;
        }
        AppLog.debug("OneVpnService: panelDns localhost -> ".concat(dnsV4));

        // Rebuilds the dns object with the patched array in the place "servers" had, and keeps
        // every other key as it was.
        LinkedHashMap<String, JsonElement> patchedDns = new LinkedHashMap<String, JsonElement>();
        for (Map.Entry<String, JsonElement> entry : dns.content.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            if (Checks.areEqual(key, "servers")) {
                value = patchedServersElement;
            }
            patchedDns.put(key, value);
        }
        return new JsonObject(patchedDns);
    }

    /**
     * Sends a stop command to the core and discards the reply; this method neither waits for the
     * core state nor checks it.
     */
    public static void stopXray() {
        XrayRequest request = new XrayRequest(XrayCommand.STOP_XRAY);
        Json json = AppJson.INSTANCE;
        LibXray.invoke(json.encodeToString(XrayRequest.Companion.serializer(), request));
    }

    /**
     * Asks the core for its state and returns true only when the reply has success true and
     * data.running true. A missing key or a null value counts as false, while a non-primitive
     * value or a non-object "data" throws.
     */
    public static boolean isXrayRunning() {
        XrayRequest request = new XrayRequest(XrayCommand.GET_XRAY_STATE);
        Json json = AppJson.INSTANCE;
        String probeResult = LibXray.invoke(json.encodeToString(XrayRequest.Companion.serializer(), request));
        JsonObject result = JsonUtils.asObject((JsonElement) json.decodeFromString(
                JsonSerializer.INSTANCE, probeResult));
        JsonElement successElement = result.get("success");
        boolean isSuccess;
        if (successElement != null) {
            JsonPrimitive success = successElement instanceof JsonPrimitive ? (JsonPrimitive) successElement : null;
            if (success == null) {
                JsonUtils.unexpectedType(successElement, "JsonPrimitive");
                throw null;
            }
            isSuccess = Checks.areEqual(JsonUtils.booleanOrNull(success), Boolean.TRUE);
        } else {
            isSuccess = false;
        }
        JsonElement dataElement = result.get("data");
        boolean isRunning;
        if (dataElement != null) {
            JsonElement runningElement = JsonUtils.asObject(dataElement).get("running");
            if (runningElement != null) {
                JsonPrimitive runningPrimitive = runningElement instanceof JsonPrimitive ? (JsonPrimitive) runningElement : null;
                if (runningPrimitive == null) {
                    JsonUtils.unexpectedType(runningElement, "JsonPrimitive");
                    throw null;
                }
                isRunning = Checks.areEqual(JsonUtils.booleanOrNull(runningPrimitive), Boolean.TRUE);
            } else {
                isRunning = false;
            }
        } else {
            isRunning = false;
        }

        return isSuccess && isRunning;
    }

    public final void setCoreDns(String dnsCandidate) {
        String panelDns = this.tunDns;
        if (panelDns == null) {
            return;
        }
        String dns = dnsCandidate;
        if (dns == null) {
            dns = findUnderlyingDns();
            if (dns == null) {
                dns = panelDns;
            }
        }
        AppLog.debug("OneVpnService: core resolver DNS ".concat(dns));
        LibXray.setDNS(xrayBridge, dns.concat(":53"));
    }

    /**
     * Process-wide flag set when a core stop times out. Once it is set, stopTun skips the core
     * stop and vpn_start goes to markCoreStuck.
     */
    public static volatile boolean xrayStuck;

    /**
     * Rate-limits automatic restarts by keeping one timestamp per line in run/vpn.restarts. It
     * returns false when three or more restarts fall in the last ten minutes; otherwise it records
     * the current time and returns true.
     */
    public final boolean allowAutoRestart() {
        List<Long> history = (List<Long>) (List<?>) EmptyList.INSTANCE;
        long now = System.currentTimeMillis();
        File historyFile = new File(getFilesDir(), "run/vpn.restarts");
        try {
            if (historyFile.isFile()) {
                ArrayList<String> lines = FileUtils.readLines(historyFile);
                ArrayList<Long> loaded = new ArrayList<Long>();
                Iterator<String> iterator = lines.iterator();
                while (iterator.hasNext()) {
                    // Lines that do not parse as a long after trimming are skipped.
                    Long timestamp = StringUtils.toLongOrNull(StringUtils.trim(iterator.next()).toString());
                    if (timestamp != null) {
                        loaded.add(timestamp);
                    }
                }

                ArrayList<Long> fresh = new ArrayList<Long>();
                Iterator<Long> loadedIterator = loaded.iterator();
                while (loadedIterator.hasNext()) {
                    long t = loadedIterator.next();
                    long diff = now - t;
                    // Keeps timestamps from 0 to 600000 ms old. Future timestamps, for example
                    // after the clock moved back, are dropped as well. With entries 700000, 200000
                    // and 100000 ms old, two remain, so the restart is allowed and three entries
                    // are written back.
                    if (0L <= diff && diff < 600001L) {
                        fresh.add(t);
                    }
                }
                history = fresh;
            }
        } catch (Exception t) {
            AppLog.debug("OneVpnService: auto-restart history unreadable: " + t.getMessage());
        }

        if (history.size() >= 3) {
            AppLog.warn("OneVpnService: auto-restart limit reached (" + history.size() + " in window)");
            return false;
        }

        // The file is rewritten with only the fresh entries plus now, so expired entries are
        // pruned. A write failure is logged but still allows the restart.
        try {
            File parent = historyFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            ArrayList<Long> writeList = new ArrayList<Long>(history.size() + 1);
            Iterator<Long> historyIterator = history.iterator();
            while (historyIterator.hasNext()) {
                writeList.add(historyIterator.next());
            }
            writeList.add(now);
            FileUtils.writeText(historyFile, CollectionUtils.joinToString(writeList, "\n", null, null, null, 62));
        } catch (Exception t) {
            AppLog.debug("OneVpnService: auto-restart history not written: " + t.getMessage());
        }
        return true;
    }

    /**
     * Static, so the stuck path is scheduled once per process no matter how many service instances
     * or calls reach it.
     */
    public static volatile boolean stuckExitScheduled;

    /**
     * Records the stuck core in run/vpn.core_stuck with the current time, then posts an
     * ExitRunnable to the main looper.
     */
    public final void markCoreStuck() {
        if (stuckExitScheduled) {
            return;
        }
        stuckExitScheduled = true;
        AppLog.warn("OneVpnService: xray core did not stop \u2014 ending the :native process");
        try {
            File marker = new File(getFilesDir(), "run/vpn.core_stuck");
            File parent = marker.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            FileUtils.writeText(marker, String.valueOf(System.currentTimeMillis()));
        } catch (Exception t) {
            AppLog.debug("OneVpnService: core stuck marker not written: " + t.getMessage());
        }
        // The runnable runs on the main looper 300 ms after this call, not immediately.
        new Handler(Looper.getMainLooper()).postDelayed(new ExitRunnable(1), 300L);
    }

    /**
     * Handles a failed start. If generation differs from the current value, a stop or a newer
     * start has happened since, so the error is only logged. Otherwise it is logged as an error,
     * written as the status line, and the service is stopped. A null generation would throw on
     * unboxing.
     */
    public final void reportStartError(String label, Exception error, Integer generation) {
        int currentGeneration = startGeneration.get();
        if (generation.intValue() != currentGeneration) {
            AppLog.debug(label + " ignored for stale start generation=" + generation);
            AppLog.trace(error);
            return;
        }
        AppLog.error(label, error);
        VpnMarkers.writeStatus(this, "core: " + label + " \u2014 " + error.getClass().getSimpleName() + ": " + error.getMessage());

        stopTun();
        stopSelf();
    }

    /**
     * Reads run/start.json. Failures of the read itself are not caught here and propagate to the
     * caller.
     */
    public final StartRequest readStartRequest() throws IOException {
        File runDir = new File(getFilesDir().getPath(), "run");
        File startFile = new File(runDir.getPath(), "start.json");
        String requestText = FileUtils.readText(startFile);
        try {
            // A blank file is turned into IllegalArgumentException so that it goes through the
            // same cleanup as a decoding error thrown as that type.
            if (StringUtils.isBlank(requestText)) {
                throw new IllegalArgumentException("empty");
            }
            Json json = AppJson.INSTANCE;
            return (StartRequest) json.decodeFromString(StartRequest.Companion.serializer(), requestText);
        } catch (IllegalArgumentException t) {
            // Malformed request; throw it away
            try {
                // Deleting the file means a bad request is not read again on the next start; a
                // failed delete is ignored.
                startFile.delete();
            } catch (Exception ignored) {

            }
            UserMessages.show("invalid VPN start request");
            return null;
        }
    }

    /**
     * Releases everything a start acquired. It returns false without doing anything when resources
     * are already idle, so repeated calls from onDestroy, onRevoke and shutdownService stop only
     * once.
     */
    public final boolean stopTun() {
        if (!resourcesIdle.compareAndSet(false, true)) {
            return false;
        }
        // Invalidate pending work
        startGeneration.incrementAndGet();

        AppLog.debug("OneVpnService: stopTun");

        // The notification is removed first, before the slower core stop below.
        stopForeground(STOP_FOREGROUND_REMOVE);

        // The field is cleared before unregistering, so a second stop never unregisters the same
        // callback twice; an unregister failure is only logged.
        DefaultNetworkCallback cb = networkCallback;
        if (cb != null) {
            networkCallback = null;
            underlyingNetwork = null;
            try {
                ConnectivityManager cm = getSystemService(ConnectivityManager.class);
                if (cm != null) {
                    cm.unregisterNetworkCallback(cb);
                }
            } catch (Exception t) {
                AppLog.debug("OneVpnService: unregisterNetworkCallback failed");
                AppLog.trace(t);
            }
        }

        // The core is stopped before the descriptor is closed, and the wait is bounded at two
        // seconds. On timeout the descriptor is closed anyway and xrayStuck is set.
        try {
            if (!xrayStuck) { // Skip if the previous stop has hung
                stopXrayWithTimeout();
            }
        } catch (Exception t) {
            AppLog.debug("OneVpnService: stopTun stopXray exception");
            AppLog.trace(t);
        }

        // Undoes the resolver set by setCoreDns. A failure here is logged so that the descriptor
        // below is still closed.
        try {
            LibXray.resetDNS();
        } catch (Exception t) { // Don't fail the whole procedure because of the DNS
            AppLog.debug("OneVpnService: stopTun resetDNS exception");
            AppLog.trace(t);
        }
        try {
            ParcelFileDescriptor tun = tunDescriptor;
            if (tun != null) {
                tun.close();
            }
        } catch (Exception t) {
            AppLog.debug("OneVpnService: stopTun close tunnel exception");
            AppLog.trace(t);
        }
        // The field is cleared even if close() threw, so the next start is not blocked by a dead
        // descriptor.
        tunDescriptor = null;
        xrayBridge.owner = null;

        running = false;
        startedAtMillis = 0L;
        announceStatus(false);
        // This is true if this stop or any earlier one in the process timed out; markCoreStuck
        // then records the stuck core and posts ExitRunnable.
        if (xrayStuck) {
            markCoreStuck();
        }
        return true;
    }

    /**
     * Builds and establishes the TUN interface for one start, then launches TunnelLoop with the
     * descriptor and the core request. It returns early when its generation is no longer current
     * or when a descriptor already exists.
     */
    public final void startTunnel(final StartRequest request, final int generation) throws IOException {
        if (generation != startGeneration.get() || tunDescriptor != null) {
            return;
        }
        AppLog.debug("OneVpnService: runTun tunnel = null");
        Builder tun = new Builder();

        TunConfig config = request.config;
        if (config == null) {
            ErrorReporter.report("missing TUN config");
            return;
        }
        // Ordinal 0 routes only the listed apps and ordinal 1 routes all but the listed apps. A
        // null mode adds no app filter, so every app is routed, as it is when the selected list is
        // null or empty.
        RouteMode routeMode = config.routeMode;
        if (routeMode != null) {
            switch (routeMode.ordinal()) {
                case 0: {
                    if (config.allowedApps != null && !config.allowedApps.isEmpty()) {
                        Iterator<String> i = config.allowedApps.iterator();
                        while (i.hasNext()) {
                            String pkg = i.next();
                            try {
                                // getPackageInfo throws for a package that is not installed, which
                                // skips that package before the builder rejects it.
                                getPackageManager().getPackageInfo(pkg, 0);
                                tun.addAllowedApplication(pkg);
                            } catch (PackageManager.NameNotFoundException e) {
                                // Skip unknown packages
                            }
                        }
                    }
                    break;
                }
                case 1: {
                    if (config.disallowedApps != null && !config.disallowedApps.isEmpty()) {
                        Iterator<String> i = config.disallowedApps.iterator();
                        while (i.hasNext()) {
                            String pkg = i.next();
                            try {
                                getPackageManager().getPackageInfo(pkg, 0);
                                tun.addDisallowedApplication(pkg);
                            } catch (PackageManager.NameNotFoundException e) {
                                // Skip unknown packages
                            }
                        }
                    }
                    break;
                }
                default:
                    // Any other mode aborts the start; startVpn catches the exception and passes
                    // it to reportStartError.
                    throw new UnknownRouteModeException();
            }
        }
        tun.setSession(getString(R.string.quick_settings_tile_label));

        // Only an explicit TRUE turns the LAN bypass on. isLockdownEnabled needs API 29, so older
        // versions keep the requested value.
        boolean bypassLan = Checks.areEqual(config.bypassLan, Boolean.TRUE);
        if (bypassLan && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isLockdownEnabled()) {
            // LAN bypass is not applied while lockdown is enabled
            bypassLan = false;
            AppLog.debug("OneVpnService: LAN bypass off (lockdown)");
        } else if (bypassLan) {
            AppLog.debug("OneVpnService: LAN bypass on");
        }
        // The interface gets a single /32 IPv4 address, and the MTU is set on the same builder.
        tun.addAddress("198.18.0.1", 32).setMtu(mtu);
        if (bypassLan) {
            Iterator<CidrRoute> iterator = RouteTables.IPV4_ROUTES.iterator();
            while (iterator.hasNext()) {
                CidrRoute route = iterator.next();
                tun.addRoute((String) route.address, ((Number) route.prefix).intValue());
            }
        } else {
            tun.addRoute("0.0.0.0", 0);
        }
        if (config.dnsV4 != null) {
            tun.addDnsServer(config.dnsV4);
        }
        // IPv6 address, routes and DNS are added only when ipv6Enabled is exactly TRUE; otherwise
        // the interface has only IPv4.
        if (Checks.areEqual(config.ipv6Enabled, Boolean.TRUE)) {
            tun.addAddress("fc00::1", 128);
            if (bypassLan) {
                Iterator<CidrRoute> v6Routes = RouteTables.IPV6_ROUTES.iterator();
                while (v6Routes.hasNext()) {
                    CidrRoute v6Route = v6Routes.next();
                    tun.addRoute((String) v6Route.address, ((Number) v6Route.prefix).intValue());
                }
            } else {
                tun.addRoute("::", 0);
            }
            if (config.dnsV6 != null) {
                tun.addDnsServer(config.dnsV6);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tun.setMetered(false);
        }

        // The underlying DNS is looked up before establish(). The same value is passed to
        // setCoreDns and to TunnelLoop.
        String dnsCandidate = findUnderlyingDns();
        // establish() returns null when the app is not prepared for VPN use; that path shows a
        // message and shuts the service down.
        ParcelFileDescriptor tunInterface = tun.establish();
        if (tunInterface != null) {
            // A stop or a newer start during establish() has changed the generation. The new
            // descriptor is closed here, because nothing else holds it.
            if (generation != startGeneration.get()) {
                tunInterface.close();
                return;
            }
            tunDescriptor = tunInterface;
            ParcelFileDescriptor current = tunDescriptor;
            AppLog.debug("OneVpnService: runTun tunnel = "
                    + String.valueOf(current != null ? Integer.valueOf(current.getFd()) : null));

            String coreRequest = request.xrayRequest;
            if (coreRequest != null) {
                xrayBridge.owner = this;

                String panelV4 = config.dnsV4;
                if (panelV4 != null) {
                    panelV4 = StringUtils.trim(panelV4).toString();
                }
                // The core is started only with a non-blank IPv4 DNS. Without one, or without a
                // core request, the error is reported and the established descriptor stays open
                // with no core.
                if (panelV4 != null && panelV4.length() != 0) {
                    tunDns = panelV4;
                    setCoreDns(dnsCandidate);

                    Coroutines.launch(serviceScope,
                            new TunnelLoop(this, generation, tunInterface, coreRequest, dnsCandidate, true, null));
                } else {
                    ErrorReporter.report("missing IPv4 TUN DNS");
                }
            } else {
                ErrorReporter.report("missing Xray run request");
            }
        } else {
            UserMessages.show("failed to establish VPN tunnel");
            shutdownService();
        }
    }

    /**
     * Broadcasts the running state to this package only, asks the quick settings tile to refresh,
     * and refreshes widgets. A stop also removes the connected-at marker that startVpn wrote.
     */
    public final void announceStatus(boolean isRunning) {
        Intent status = new Intent("pro.zenravik.app.VPN_STATUS");
        status.setPackage(getPackageName());
        status.putExtra("running", isRunning);
        sendBroadcast(status);
        TileService.requestListeningState(this, new ComponentName(this, OneQuickSettingsTileService.class));
        if (!isRunning) {
            try {
                File connectedMarker = new File(getFilesDir(), "run/vpn.connected_at");
                connectedMarker.delete();
            } catch (Exception ignored) {

            }
        }
        FileUtils.refreshWidgets(this);
    }

    /**
     * Builds the ongoing connected notification and makes this a foreground service with it. Texts
     * come from NotificationTextLoader when available and from string resources otherwise.
     */
    public final void showForegroundNotification(int notificationId) {
        String appName = getString(R.string.quick_settings_tile_label);

        NotificationTextFactory notificationText = NotificationTextLoader.load(this);
        String text;
        if (notificationText == null || (text = notificationText.text("connected")) == null) {
            text = getString(R.string.notification_vpn_connected);
        }

        int api = Build.VERSION.SDK_INT;
        boolean isOreo = api >= Build.VERSION_CODES.O;

        // From API 26 notifications need a channel. Creating it again with the same id updates the
        // existing channel rather than adding a new one.
        if (isOreo) {
            NotificationChannels.prepare();
            NotificationChannel channel = new NotificationChannel("pro.zenravik.app", appName, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(getString(R.string.notification_vpn_connected));
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }

        Intent openApp = new Intent(this, MainActivity.class);
        openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent openPi = PendingIntent.getActivity(this, 1, openApp, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The disconnect action starts this service with "vpn_stop", which onStartCommand turns
        // into a user stop.
        Intent stopIntentService = new Intent(this, OneVpnService.class);
        stopIntentService.setAction("vpn_stop");
        PendingIntent stopPi = PendingIntent.getService(this, 2, stopIntentService, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = isOreo ? new Notification.Builder(this, "pro.zenravik.app") : new Notification.Builder(this);

        String title = notificationText != null ? notificationText.title() : null;
        String subtitle = notificationText != null ? notificationText.subtitle : null;
        String phrase = subtitle != null ? StringUtils.trim(subtitle).toString() : null;
        if (phrase == null) {
            phrase = "";
        }

        // With a loaded title: title, then the trimmed subtitle or the connected text as content,
        // and the connected text as subtext. Without a title: app name, connected text, and no
        // subtext. A title with an empty subtitle shows the connected text twice.
        Notification.Builder notification = builder
                .setContentTitle(title != null ? title : appName)
                .setContentText(title != null && phrase.length() > 0 ? phrase : text)
                .setSubText(title != null ? text : null)
                .setWhen(startedAtMillis > 0L ? startedAtMillis : System.currentTimeMillis())
                .setShowWhen(true)
                .setUsesChronometer(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(getColor(R.color.gb_notification_accent))
                .setContentIntent(openPi)
                .setTicker(appName)
                .setOngoing(true);

        Notification.Builder withOpenAction = notification.addAction(
                new Notification.Action.Builder(
                        Icon.createWithResource(this, R.drawable.ic_notification),
                        getString(R.string.notification_action_open),
                        openPi).build()
        );
        Icon pauseIcon = Icon.createWithResource(this, R.drawable.pause_light);
        String disconnectText;
        if (notificationText == null || (disconnectText = notificationText.text("disconnect")) == null) {
            disconnectText = getString(R.string.notification_action_disconnect);
        }
        Notification noti = withOpenAction.addAction(
                new Notification.Action.Builder(
                        pauseIcon,
                        disconnectText,
                        stopPi).build()
        ).build();

        // startForeground does not accept id 0, so zero or a negative startId falls back to 1.
        int safeId = notificationId > 0 ? notificationId : 1;
        // On API 34 and later the foreground service type must be passed explicitly.
        if (api >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(safeId, noti, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else {
            startForeground(safeId, noti);
        }
    }

    /**
     * Runs one start attempt. A present run/update.block marker refuses the start; otherwise it
     * claims the resources, takes a new generation, and builds the tunnel.
     */
    public final void startVpn(int notificationId) {
        AppLog.debug("OneVpnService: startTun " + notificationId);
        boolean blocked;
        try {
            File block = new File(getFilesDir(), "run/update.block");
            // A failure to check the marker counts as not blocked, so the start goes ahead.
            blocked = block.isFile();
        } catch (Exception t) {
            AppLog.error("VpnController: failed to read update block marker", t);
            blocked = false;
        }
        if (blocked) {
            // An app update is required before the VPN may start
            AppLog.debug("OneVpnService: start refused \u2014 app update required");
            VpnMarkers.writeStatus(this, "app update required");
            // Post the foreground notification before stopping
            try {
                showForegroundNotification(notificationId);
            } catch (Exception x) {
                AppLog.debug("OneVpnService: notification before refused start failed");
            }
            shutdownService();
            return;
        }
        // Fails when a previous start has not been matched by stopTun, so a duplicate start leaves
        // the running tunnel alone.
        if (!resourcesIdle.compareAndSet(true, false)) {
            AppLog.debug("OneVpnService: startTun ignored because VPN resources are active");
            return;
        }
        // Every start after this point carries this number; stopTun bumps it again, which makes
        // this start stale.
        final int generation = startGeneration.incrementAndGet();
        // Kept when it is already non-zero, so the chronometer and the connected-at marker keep
        // the original session start.
        if (startedAtMillis == 0L) {
            startedAtMillis = System.currentTimeMillis();
            long startedAt = startedAtMillis;
            try {
                File connectedMarker = new File(getFilesDir(), "run/vpn.connected_at");
                File parent = connectedMarker.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                FileUtils.writeText(connectedMarker, String.valueOf(startedAt));
            } catch (Exception t) {
                AppLog.error("VpnController: failed to write session start", t);
            }
        }
        try {
            // The notification is posted before the tunnel is built, and any exception from either
            // goes to reportStartError under this generation.
            showForegroundNotification(notificationId);
            startTunnel(readStartRequest(), generation);
        } catch (Exception t) {
            reportStartError("OneVpnService: startTun failed", t, generation);
        }
    }

    /**
     * Stops the tunnel and the service. When stopTun finds nothing to stop, the notification is
     * still removed and a stopped status is still sent, so the UI is updated on every shutdown.
     */
    public final void shutdownService() {
        if (!stopTun()) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            announceStatus(false);
        }
        stopSelf();
    }

    /**
     * Runs the stop on its own named thread and waits up to two seconds on the latch. On timeout
     * the thread is left running, xrayStuck is set, and false is returned. InterruptedException
     * from the wait propagates to stopTun, which catches it.
     */
    public final boolean stopXrayWithTimeout() throws InterruptedException {
        CountDownLatch finished = new CountDownLatch(1);
        StopXrayTask stop = new StopXrayTask(this, finished);
        Thread thread = new StopXrayThread(stop);
        thread.setName("zenravik-stop-xray");
        thread.start();

        if (!finished.await(2L, TimeUnit.SECONDS)) {
            AppLog.warn("OneVpnService: stopXray timed out, closing fd anyway");
            xrayStuck = true;
            return false;
        }
        return true;
    }

    /**
     * Registers the stop-request receiver as not exported, so only broadcasts from this app reach
     * it. The flag lets onDestroy unregister it only if it was registered.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        AppLog.setup();
        IntentFilter stopFilter = new IntentFilter("pro.zenravik.app.VPN_STOP_REQUEST");
        ReceiverCompat.register(this, stopReceiver, stopFilter, RECEIVER_NOT_EXPORTED);
        receiverRegistered = true;
    }

    /**
     * The receiver is unregistered before the tunnel is stopped. The IllegalArgumentException
     * thrown for a receiver that is not registered is ignored.
     */
    @Override
    public final void onDestroy() {
        if (receiverRegistered) {
            try {
                unregisterReceiver(stopReceiver);
            } catch (IllegalArgumentException ignored) {

            }
            receiverRegistered = false;
        }
        stopTun();
        // Cancelling the scope also cancels a TunnelLoop that is still running.
        FileUtils.cancelScope(serviceScope);
        super.onDestroy();
    }

    @Override
    public final void onRevoke() {
        // Another VPN took over (or the system switched): withdraw cleanly
        AppLog.warn("OneVpnService: VPN revoked by system (another VPN took over)");
        // The marker makes a later sticky restart stand down unless it comes from always-on.
        try {
            File revokeMarker = new File(getFilesDir(), "run/vpn.revoked");
            File parent = revokeMarker.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            FileUtils.writeText(revokeMarker, "revoked");
        } catch (Exception t) {
            AppLog.error("VpnController: failed to write revoke marker", t);
        }
        VpnMarkers.writeStatus(this, "revoked by system (another VPN or system switch)");
        shutdownService();
    }

    /**
     * Refused and stopping paths are not restarted, a stuck core redelivers vpn_start, and every
     * other path stays sticky.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what a sticky restart delivers, and it goes to the restore branch at
        // the end.
        String action = intent != null ? intent.getAction() : null;
        AppLog.debug("OneVpnService: onStartCommand " + action);
        // A user stop writes the user-stop marker first, so a sticky or restored start that
        // follows is suppressed.
        if (intent != null && Checks.areEqual(intent.getAction(), "vpn_stop")) {
            AppLog.debug("OneVpnService: onStartCommand vpn_stop running=" + running);
            VpnMarkers.markUserStop(this);
            VpnMarkers.writeStatus(this, "stopped by user from the notification button");
            shutdownService();
            return START_NOT_STICKY;
        } else if (intent != null && Checks.areEqual(intent.getAction(), "vpn_start")) {
            AppLog.debug("OneVpnService: onStartCommand vpn_start running=" + running);
            // A pending stop request wins over a start that arrives after it.
            if (VpnMarkers.isStopRequested(this)) {
                // Post the foreground notification before stopping
                AppLog.debug("OneVpnService: start cancelled by pending stop request");
                try {
                    showForegroundNotification(startId);
                } catch (Exception t) {
                    AppLog.debug("OneVpnService: notification before cancelled start failed");
                }
                shutdownService();
                return START_NOT_STICKY;
            }
            // A user start resets the auto-restart history
            try {
                // Deleting the restart history gives a user start a fresh budget of three
                // automatic restarts.
                new File(getFilesDir(), "run/vpn.restarts").delete();
            } catch (Exception t) {
                AppLog.debug("OneVpnService: auto-restart history not cleared: " + t.getMessage());
            }
            if (xrayStuck) {
                // A stuck core cannot be reused; the process is ended instead
                AppLog.warn("OneVpnService: start in a stuck core process \u2014 restarting the process");
                try {
                    showForegroundNotification(startId);
                } catch (Exception t) {
                    AppLog.debug("OneVpnService: notification before process restart failed");
                }
                markCoreStuck();
                // The intent is redelivered so that the start is tried again after the process
                // comes back.
                return START_REDELIVER_INTENT;
            } else if (!running && tunDescriptor == null) {
                startVpn(startId);
            }
        } else if (!running && tunDescriptor == null) {
            // The system delivers the VpnService interface action for always-on starts, and those
            // ignore the revoke marker and other active VPNs. A plain restart checks, in order:
            // revoke marker, another active VPN, user stop, saved snapshot, VPN permission,
            // restart limit.
            boolean alwaysOn = Checks.areEqual(intent != null ? intent.getAction() : null, "android.net.VpnService");
            if (VpnMarkers.isRevoked(this)) {
                if (!alwaysOn) {
                    AppLog.debug("OneVpnService: restart suppressed \u2014 revoked by another VPN");
                    shutdownService();
                    return START_NOT_STICKY;
                }
                AppLog.debug("OneVpnService: always-on start clears the revoke marker");
                VpnMarkers.clearRevokeMarker(this);
            }
            if (!alwaysOn && VpnMarkers.isAnotherVpnActive(this)) {
                AppLog.debug("OneVpnService: restart suppressed \u2014 another VPN is active");
                shutdownService();
                return START_NOT_STICKY;
            }
            if (VpnMarkers.isStopRequested(this)) {
                AppLog.debug("OneVpnService: restart suppressed by user stop marker");
                shutdownService();
                return START_NOT_STICKY;
            }
            if (!VpnMarkers.hasSnapshot(this)) {
                AppLog.debug("OneVpnService: nothing to restore, stopping");
                shutdownService();
                return START_NOT_STICKY;
            }
            // prepare returns a non-null consent intent when this app is no longer the approved
            // VPN, and a restart cannot show that UI.
            if (VpnService.prepare(this) != null) {
                // The VPN permission is no longer granted
                AppLog.debug("OneVpnService: restore refused \u2014 VPN permission is gone");
                VpnMarkers.writeStatus(this, "restore refused: VPN permission revoked");
                shutdownService();
                return START_NOT_STICKY;
            }
            if (!allowAutoRestart()) {
                VpnMarkers.writeStatus(this, "process restarted".concat(" \u2014 auto-restart limit reached (3 in 10 min)"));
                shutdownService();
                return START_NOT_STICKY;
            }
            AppLog.debug("OneVpnService: restoring VPN from snapshot (sticky/always-on)");
            startVpn(startId);
        }
        // Also reached when a plain restart finds the tunnel already up, which keeps the service
        // sticky.
        return START_STICKY;
    }

    /**
     * Returns the first IPv4 DNS server of the underlying network that is neither loopback nor the
     * wildcard address, as a text address, or null. underlyingNetwork is preferred when set;
     * otherwise the active network is used unless it is missing or a VPN.
     */
    public final String findUnderlyingDns() {
        ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
        if (connectivityManager == null) {
            return null;
        }
        try {
            Network network = underlyingNetwork;
            if (network == null) {
                network = connectivityManager.getActiveNetwork();
                NetworkCapabilities capabilities;
                // Rejecting VPN transport keeps this service from using its own tunnel, or another
                // VPN, as the upstream resolver.
                if (network == null || (capabilities = connectivityManager.getNetworkCapabilities(network)) == null || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    network = null; // Never use a VPN network
                }
                if (network == null) {
                    return null;
                }
            }
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            if (linkProperties != null) {
                Iterable<InetAddress> dnsServers = linkProperties.getDnsServers();
                if (dnsServers != null) {
                    Iterator<InetAddress> iterator = dnsServers.iterator();
                    while (true) {
                        InetAddress addr = null;
                        if (!iterator.hasNext()) {
                            break;
                        }
                        InetAddress address = iterator.next();
                        // IPv6 servers are skipped, so a network with only IPv6 DNS yields null.
                        if (address instanceof Inet4Address) {
                            if (!address.isLoopbackAddress() && !address.isAnyLocalAddress()) {
                                addr = address;
                            }
                        }
                        if (addr != null) {
                            return addr.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception t) {
            // Any failure is treated as having no underlying DNS, so callers fall back to the
            // panel DNS.
            AppLog.debug("OneVpnService: underlying DNS unavailable: " + t.getMessage());
        }
        return null;
    }
}
