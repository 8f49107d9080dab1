/*
 * Drives OneVpnService the way Android does, through start intents, revoke and destroy, and checks
 * what comes out: the tunnel it builds, the core config it passes to LibXray, the VPN_STATUS
 * broadcasts and the marker files under files/run. It also covers the quick-settings tile, the
 * widget and the JSON helpers. LibXray, OneVpnService and TunDevice keep static state, so reset()
 * clears it before each test and before each case of the table-driven tests. A start finishes on
 * an IO thread, so tests poll for networkCallback before idling the main looper. Marker files are
 * written directly to set up each case and read back to check the result.
 */
package pro.zenravik.app.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.Process;
import android.service.quicksettings.Tile;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import libXray.LibXray;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVpnService;

import pro.zenravik.app.MainActivity;
import pro.zenravik.app.R;
import pro.zenravik.app.tile.OneQuickSettingsTileService;
import pro.zenravik.app.widget.GbVpnWidgetProvider;
import unnamed.AppJson;
import unnamed.CidrRoute;
import unnamed.LibXrayInvokeResponse;
import unnamed.LibXrayInvokeResponseSerializer;
import unnamed.RouteTables;
import unnamed.TunDevice;

/** The VPN service, started by Android with an intent, and the tile. */
@RunWith(RobolectricTestRunner.class)
public class OneVpnServiceTest {
    /**
     * A minimal core config in the request's shape. The first dns.servers entry is tagged panelDns
     * so its address can be replaced, and env receives tunFd. Keys come in the order log, dns,
     * env, inbounds, and the injectTunFd test expects env to come out last.
     */
    static final String CORE = "{\"log\":{\"loglevel\":\"warning\"},\"dns\":{\"servers\":[{\"tag\":\"panelDns\","
            + "\"address\":\"localhost\"},\"8.8.8.8\"]},\"env\":{\"assetPath\":\"/a\",\"certPath\":\"/c\"},\"inbounds\":[]}";
    Application app;

    @Before
    public void reset() {
        // Static state outlives service instances, so a leftover running flag, config or
        // TunDevice.last would make the next case pass or fail on stale values.
        app = RuntimeEnvironment.getApplication();
        LibXray.running = false;
        LibXray.config = null;
        LibXray.dns = null;
        OneVpnService.xrayStuck = false;
        OneVpnService.stuckExitScheduled = false;
        TunDevice.last = null;
        ShadowVpnService.setPrepareResult(null); // VPN permission held
    }

    /**
     * Every marker and snapshot file lives under files/run, and f("") is that directory itself,
     * which the restore test empties between cases.
     */
    File f(String name) {
        return new File(app.getFilesDir(), "run/" + name);
    }

    void write(String name, String text) throws Exception {
        // mkdirs is needed because Files.writeString does not create parent directories. Any
        // existing file is overwritten.
        f(name).getParentFile().mkdirs();
        Files.writeString(f(name).toPath(), text);
    }

    /**
     * The core config goes into payload.json as a string, not as a nested object. id and timestamp
     * are there so the test can check that injectTunFd carries them through unchanged.
     */
    static String xrayRequest(String core) throws Exception {
        return new JSONObject().put("id", "r1").put("command", "runXray")
                .put("payload", new JSONObject().put("json", core).put("timestamp", 123)).toString();
    }

    /** Writes run/start.json as the Dart side does; mode null leaves routeMode out. */
    void startJson(String mode, boolean bypassLan, boolean ipv6) throws Exception {
        // Both app lists name com.example.mail, which the config test installs, and
        // com.example.gone, which it never installs. The expected tunnels keep only the installed
        // package, and only in the list that routeMode selects.
        JSONObject config = new JSONObject().put("routeMode", mode)
                .put("allowedApps", new JSONArray().put("com.example.mail").put("com.example.gone"))
                .put("disallowedApps", new JSONArray().put("com.example.mail").put("com.example.gone"))
                .put("bypassLan", bypassLan).put("ipv6Enabled", ipv6).put("dnsV4", "1.1.1.1").put("dnsV6", "2606:4700::1111");
        // start.json pairs the tunnel config with the request to replay. Its presence is what the
        // restore cases call the snapshot.
        write("start.json", new JSONObject().put("config", config).put("xrayRequest", xrayRequest(CORE)).toString());
    }

    static Intent action(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), OneVpnService.class).setAction(action);
    }

    /** Waits until the core's start on the IO thread has ended: its last step sets networkCallback. */
    static void await(OneVpnService s) throws InterruptedException {
        // Polls for up to 5 s in 10 ms steps. The start ends off the main thread, so idling the
        // looper before then would check results too early.
        for (long end = System.currentTimeMillis() + 5000; s.networkCallback == null; Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        // Idling afterwards runs whatever the start posted to the main looper, before the caller
        // checks results.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android starting the service with vpn_start, then waiting for the core on the IO thread. */
    OneVpnService start() throws Exception {
        // startCommand(0, 1) delivers the vpn_start intent with flags 0 and start id 1, as a first
        // delivery.
        OneVpnService s = Robolectric.buildService(OneVpnService.class, action("vpn_start")).create().startCommand(0, 1).get();
        await(s);
        return s;
    }

    OneVpnService create() {
        // Creates the service without a start command, so each test can call onStartCommand with
        // its own intent and start id.
        return Robolectric.buildService(OneVpnService.class).create().get();
    }

    /** The running extra of the last VPN_STATUS broadcast, or null when none was sent. */
    Boolean lastStatus() {
        // Broadcasts are scanned in send order, so the last VPN_STATUS wins. For example, a start
        // followed by a stop leaves FALSE.
        Boolean running = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("pro.zenravik.app.VPN_STATUS".equals(i.getAction())) running = i.getBooleanExtra("running", false);
        }
        return running;
    }

    static long ip(String a) throws Exception {
        long v = 0;
        for (byte b : InetAddress.getByName(a).getAddress()) v = v << 8 | (b & 255);
        return v;
    }

    /** True when the IPv4 route a/p overlaps net/len. */
    static boolean overlaps(String route, String net, int len) throws Exception {
        String[] r = route.split("/");
        long base = ip(r[0]), end = base + (1L << (32 - Integer.parseInt(r[1]))), nb = ip(net);
        return base < nb + (1L << (32 - len)) && nb < end;
    }

    // With the LAN bypass routes
    @Test
    public void vpnStartBuildsTunnelPerConfigAndRunsCoreWithFdAndPanelDns() throws Exception {
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        shadowOf(app.getPackageManager()).installPackage(mail);
        List<String> lanRoutes = new ArrayList<>();
        for (CidrRoute r : RouteTables.IPV4_ROUTES) {
            assertFalse(r.toString(), overlaps(r.toString(), "192.168.0.0", 16) || overlaps(r.toString(), "10.0.0.0", 8));
            lanRoutes.add(r.toString());
        }
        assertTrue(lanRoutes.stream().anyMatch(r -> {
            try { return overlaps(r, "8.8.8.8", 32); } catch (Exception e) { throw new AssertionError(e); }
        }));
        // With IPv6 on, 2000::/3 follows the IPv4 routes. Order matters because the lists are
        // compared as strings.
        List<String> lanRoutes6 = new ArrayList<>(lanRoutes);
        lanRoutes6.add("2000::/3");
        // include puts com.example.mail in the allowed list, exclude puts it in the disallowed
        // list, and a missing routeMode gives neither list plus default routes. IPv6 adds
        // fc00::1/128, the v6 DNS server and either ::/0 or 2000::/3.
        Object[][] cases = {
                // mode, bypassLan, ipv6, allowed, disallowed, addresses, routes, dns
                {"include", false, false, "[com.example.mail]", "[]", "[198.18.0.1/32]", "[0.0.0.0/0]", "[1.1.1.1]"},
                {"exclude", true, true, "[]", "[com.example.mail]", "[198.18.0.1/32, fc00::1/128]", lanRoutes6.toString(),
                        "[1.1.1.1, 2606:4700::1111]"},
                {null, false, true, "[]", "[]", "[198.18.0.1/32, fc00::1/128]", "[0.0.0.0/0, ::/0]", "[1.1.1.1, 2606:4700::1111]"}};
        for (Object[] c : cases) {
            // Each case resets, so TunDevice.last and the LibXray state read below come from this
            // case's start only.
            reset();
            startJson((String) c[0], (Boolean) c[1], (Boolean) c[2]);
            OneVpnService s = start();
            TunDevice tun = TunDevice.last;
            assertEquals(c[3], tun.allowedApps.toString());
            assertEquals(c[4], tun.disallowedApps.toString());
            assertEquals(c[5], tun.addresses.toString());
            assertEquals(c[6], tun.routes.toString());
            assertEquals(c[7], tun.dnsServers.toString());
            // The MTU is 1420 in every mode.
            assertEquals(1420, tun.mtu);
            JSONObject core = new JSONObject(LibXray.config);
            // The core's env.tunFd must be the descriptor number of the tunnel actually built. The
            // panelDns address must be dnsV4 rather than the placeholder in CORE.
            assertEquals(String.valueOf(tun.descriptor.getFd()), core.getJSONObject("env").getString("tunFd"));
            assertEquals("1.1.1.1", core.getJSONObject("dns").getJSONArray("servers").getJSONObject(0).getString("address"));
            assertTrue(LibXray.running && s.running);
            assertEquals(Boolean.TRUE, lastStatus());
            // vpn.connected_at marks a live connection, and the tile shows Connected from this
            // file alone.
            assertTrue(f("vpn.connected_at").isFile());
            // onDestroy is called directly so the next case starts from a stopped core.
            s.onDestroy();
        }
    }

    @Test
    public void vpnStartIsRefusedWhileUpdateBlocked() throws Exception {
        startJson("include", false, false);
        // An update.block file, even an empty one, makes vpn_start build no tunnel. The service
        // then enters the foreground, stops itself and reports FALSE.
        write("update.block", "");
        OneVpnService s = Robolectric.buildService(OneVpnService.class, action("vpn_start")).create().startCommand(0, 1).get();
        idle();
        assertNull(TunDevice.last);
        assertEquals(1, shadowOf(s).getLastForegroundNotificationId()); // startForeground before stopping
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertEquals(Boolean.FALSE, lastStatus());
    }

    // Without consent establish() gives no tunnel; the start is let go, so a later one runs
    @Test
    public void vpnStartWithoutTunnelStopsAndLeavesLaterStartsFree() throws Exception {
        startJson("include", false, false);
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        OneVpnService s = Robolectric.buildService(OneVpnService.class, action("vpn_start")).create().startCommand(0, 1).get();
        idle();
        assertTrue(shadowOf(s).isForegroundStopped() && shadowOf(s).isStoppedBySelf());
        assertEquals(Boolean.FALSE, lastStatus());
        assertFalse(f("vpn.connected_at").exists());
        ShadowVpnService.setPrepareResult(null);
        // Same instance with a new start id. Once consent is held, the earlier refused start must
        // not block this one.
        s.onStartCommand(action("vpn_start"), 0, 2);
        await(s);
        assertTrue(LibXray.running && s.running);
        s.onDestroy();
    }

    @Test
    public void vpnStopAndStopRequestStopCoreCloseDescriptorAndAnnounce() throws Exception {
        startJson("include", false, false);
        for (boolean byRequest : new boolean[]{false, true}) {
            // Cleared at the top of each round, so no marker from an earlier round is present when
            // the service starts.
            f("vpn.user_stop").delete();
            OneVpnService s = start();
            assertNotNull(LibXray.dns);
            if (byRequest) {
                // The stop request arrives as a package-scoped broadcast handled on the main
                // looper, hence the idle. Only the direct vpn_stop path is checked for writing
                // vpn.user_stop.
                app.sendBroadcast(new Intent("pro.zenravik.app.VPN_STOP_REQUEST").setPackage(app.getPackageName()));
                idle();
            } else {
                s.onStartCommand(action("vpn_stop"), 0, 2);
                assertTrue(f("vpn.user_stop").isFile());
            }
            assertFalse(LibXray.running);
            assertNull(LibXray.dns);
            assertNull(s.tunDescriptor);
            // The descriptor handed to the tunnel has been closed, so reading its fd throws.
            assertThrows(IllegalStateException.class, TunDevice.last.descriptor::getFd);
            assertEquals(Boolean.FALSE, lastStatus());
            // Stopping removes both the connected and the stuck marker.
            assertFalse(f("vpn.connected_at").exists() || f("vpn.core_stuck").exists());
            assertTrue(shadowOf(s).isStoppedBySelf());
        }
    }

    @Test
    public void restoreWithoutIntentFollowsRefusalRulesAndRestartLimit() throws Exception {
        long now = System.currentTimeMillis();
        // Each case starts the service with a null intent, as after a process restart; the
        // always-on cases instead use the android.net.VpnService action. The expected return is 1
        // (START_STICKY) when the core starts and 2 (START_NOT_STICKY) when it is refused.
        String[] cases = {"revoked", "revoked always-on", "other vpn", "other vpn always-on", "user stop",
                "no snapshot", "no permission", "limit", "limit expired", "plain"};
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        for (String c : cases) {
            reset();
            shadowOf(cm).clearAllNetworks();
            // Empties run/ between cases. listFiles returns null while the directory does not yet
            // exist.
            for (File m : f("").listFiles() == null ? new File[0] : f("").listFiles()) m.delete();
            if (!c.equals("no snapshot")) startJson("include", false, false);
            if (c.startsWith("revoked")) write("vpn.revoked", "revoked");
            if (c.equals("user stop")) write("vpn.user_stop", "1");
            if (c.equals("no permission")) ShadowVpnService.setPrepareResult(new Intent("consent"));
            if (c.startsWith("other vpn")) {
                // Network 42 with a VPN transport stands for another app's active VPN.
                Network vpn = ShadowNetwork.newInstance(42);
                shadowOf(cm).addNetwork(vpn, null);
                NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
                shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
                shadowOf(cm).setNetworkCapabilities(vpn, caps);
            }
            if (c.startsWith("limit")) {
                // Writes three restart timestamps, the newest 1 minute ago. With the oldest 9
                // minutes old, all three count and the restart is refused. At 11 minutes old, the
                // oldest has aged out and the restart goes ahead.
                write("vpn.restarts", (c.equals("limit") ? now - 540_000 : now - 660_000) + "\n" + (now - 300_000) + "\n" + (now - 60_000));
            }
            // Only plain, the always-on cases and the expired limit start. Always-on overrides
            // both a revoked marker and another active VPN. User stop, a missing snapshot, missing
            // permission and the live limit all refuse.
            boolean starts = c.equals("plain") || c.endsWith("always-on") || c.equals("limit expired");
            OneVpnService s = create();
            int rc = s.onStartCommand(c.endsWith("always-on") ? action("android.net.VpnService") : null, 0, 1);
            assertEquals(c, starts ? 1 : 2, rc);
            if (starts) {
                await(s);
                assertTrue(c, LibXray.running);
                // A successful start removes vpn.revoked, so a later restore is not refused
                // because of it.
                assertFalse(c, f("vpn.revoked").exists());
                // The restart log keeps recent entries and appends this start: 1 line when
                // starting from empty, and 3 for limit expired (two kept plus the new one).
                assertEquals(c, c.equals("limit expired") ? 3 : 1, Files.readAllLines(f("vpn.restarts").toPath()).size());
                s.onDestroy();
            } else {
                assertNull(c, TunDevice.last);
                assertTrue(c, shadowOf(s).isStoppedBySelf());
            }
        }
    }

    @Test
    public void revokeWritesMarkerAndStops() throws Exception {
        startJson("include", false, false);
        OneVpnService s = start();
        // Revocation writes vpn.revoked, which is what makes later non-always-on restores refuse.
        s.onRevoke();
        assertTrue(f("vpn.revoked").isFile());
        assertFalse(LibXray.running);
        assertNull(s.tunDescriptor);
        assertEquals(Boolean.FALSE, lastStatus());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void stuckCoreLeavesMarkerEndsProcessAndRedeliversStart() throws Exception {
        startJson("include", false, false);
        OneVpnService s = start();
        // While the test holds this lock, vpn_stop still returns, leaving the vpn.core_stuck
        // marker, a closed tunnel and a FALSE status behind.
        synchronized (LibXray.class) { // the core hangs: LibXray.invoke is static synchronized
            s.onStartCommand(action("vpn_stop"), 0, 2);
        }
        assertTrue(f("vpn.core_stuck").isFile());
        assertNull(s.tunDescriptor);
        assertEquals(Boolean.FALSE, lastStatus());
        // The process kill is posted to the main looper and runs within 300 ms of the stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // vpn_stop wrote vpn.user_stop. Removing it means the outcome below comes from the stuck
        // state, not from that marker.
        f("vpn.user_stop").delete();
        TunDevice.last = null;
        // In the same process after the stuck stop, a start returns 3 (START_REDELIVER_INTENT) and
        // builds no tunnel, so the intent is kept for a later delivery.
        assertEquals(3, create().onStartCommand(action("vpn_start"), 0, 3));
        assertNull(TunDevice.last);
    }

    @Test
    public void isXrayRunningReadsCoreState() {
        assertFalse(OneVpnService.isXrayRunning());
        LibXray.running = true;
        assertTrue(OneVpnService.isXrayRunning());
    }

    @Test
    public void underlyingNetworkDnsReachesCore() throws Exception {
        startJson("include", false, false);
        OneVpnService s = start();
        // Before any network callback, the core DNS is dnsV4 with port 53.
        assertEquals("1.1.1.1:53", LibXray.dns);
        Network net = ShadowNetwork.newInstance(77);
        LinkProperties lp = new LinkProperties();
        lp.setDnsServers(Arrays.asList(InetAddress.getByName("2001:4860::8888"), InetAddress.getByName("127.0.0.1"),
                InetAddress.getByName("9.9.9.9")));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setLinkProperties(net, lp);
        s.networkCallback.onAvailable(net);
        assertEquals("9.9.9.9:53", LibXray.dns);
        s.onDestroy();
    }

    @Test
    public void notificationShowsTextsAndOpenDisconnectActions() throws Exception {
        startJson("include", false, false);
        for (boolean texts : new boolean[]{false, true}) {
            if (texts) {
                write("notification_texts.json",
                        "{\"title\":\"Tunnel\",\"subtitle\":\" Fast \",\"connected\":\"Online\",\"disconnect\":\"Halt\"}");
            }
            OneVpnService s = start();
            Notification n = shadowOf(s).getLastForegroundNotification();
            // Android 14+ refuses a foreground type that the manifest does not declare
            int declared = app.getPackageManager().getServiceInfo(new ComponentName(app, OneVpnService.class), 0)
                    .getForegroundServiceType();
            // ANDing with the manifest's declared types leaves the service's type unchanged only
            // if every type it claims is declared.
            assertEquals(s.getForegroundServiceType(), declared & s.getForegroundServiceType());
            // Without notification_texts.json the defaults are used. With the file, title is used
            // as is, subtitle is trimmed from " Fast " to become the text, and connected becomes
            // the sub-text.
            assertEquals(texts ? "Tunnel" : "VPN", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(texts ? "Fast" : "VPN connected", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(texts ? "Online" : null, n.extras.getString(Notification.EXTRA_SUB_TEXT));
            // The first action opens MainActivity, and the second sends vpn_stop to the service
            // under the configured label.
            assertEquals("Open", n.actions[0].title.toString());
            assertEquals(MainActivity.class.getName(),
                    shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
            assertEquals(texts ? "Halt" : "Disconnect", n.actions[1].title.toString());
            assertEquals("vpn_stop", shadowOf(n.actions[1].actionIntent).getSavedIntent().getAction());
            s.onDestroy();
        }
    }

    @Test
    public void widgetShowsState() throws Exception {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(GbVpnWidgetProvider.class, R.layout.widget_vpn);
        startJson("include", false, false);
        OneVpnService s = start();
        assertEquals("Connected", widgetText(id));
        s.onStartCommand(action("vpn_stop"), 0, 2);
        // The widget changes on stop with no looper idle in between, so the update happens within
        // the stop call.
        assertEquals("Disconnected", widgetText(id));
    }

    String widgetText(int id) {
        return ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_status))
                .getText().toString();
    }

    OneQuickSettingsTileService tile() {
        return Robolectric.buildService(OneQuickSettingsTileService.class).create().get();
    }

    @Test
    public void tileShowsStateOnListeningAndWhenAdded() throws Exception {
        // Tile subtitle and state come from vpn.connected_at and the consent result. The file
        // gives Connected and active, missing consent gives the prompt, and otherwise the tile
        // shows Disconnected.
        Object[][] cases = {{"connected", "Connected", Tile.STATE_ACTIVE}, {"", "Disconnected", Tile.STATE_INACTIVE},
                {"no permission", "Open the app to connect", Tile.STATE_INACTIVE}};
        for (Object[] c : cases) {
            f("vpn.connected_at").delete();
            if (c[0].equals("connected")) write("vpn.connected_at", "1");
            ShadowVpnService.setPrepareResult(c[0].equals("no permission") ? new Intent("consent") : null);
            // Both entry points, onTileAdded and onStartListening, must give the same result.
            for (boolean added : new boolean[]{true, false}) {
                OneQuickSettingsTileService t = tile();
                if (added) t.onTileAdded(); else t.onStartListening();
                assertEquals(c[1], t.getQsTile().getSubtitle().toString());
                assertEquals(c[2], t.getQsTile().getState());
            }
        }
        OneQuickSettingsTileService t = tile();
        t.onStartListening();
        // A listening tile follows VPN_STATUS. Running true shows Connected even though no
        // connected_at file exists and consent is still missing from the last case.
        app.sendBroadcast(new Intent("pro.zenravik.app.VPN_STATUS").setPackage(app.getPackageName()).putExtra("running", true));
        idle();
        assertEquals("Connected", t.getQsTile().getSubtitle().toString());
    }

    @Test
    public void tileClickStopsOpensAppOrStarts() throws Exception {
        // With vpn.connected_at present, a click stops the VPN: it writes vpn.user_stop,
        // broadcasts VPN_STOP_REQUEST and marks the tile unavailable.
        write("vpn.connected_at", "1");
        OneQuickSettingsTileService t = tile();
        t.onClick();
        assertTrue(f("vpn.user_stop").isFile());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "pro.zenravik.app.VPN_STOP_REQUEST".equals(i.getAction())));
        assertEquals(Tile.STATE_UNAVAILABLE, t.getQsTile().getState());

        // When disconnected with no start.json, a click opens MainActivity and starts no service.
        f("vpn.connected_at").delete();
        tile().onClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        // With a snapshot present, the click starts the service with vpn_start and removes
        // vpn.user_stop.
        startJson("include", false, false);
        tile().onClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("vpn_start", started.getAction());
        assertEquals(OneVpnService.class.getName(), started.getComponent().getClassName());
        assertFalse(f("vpn.user_stop").exists());
    }

    @Test
    public void invokeResponseSerializerAndInjectTunFd() throws Exception {
        // Decoding tolerates the extra data field, and a missing error decodes as null.
        LibXrayInvokeResponse r = (LibXrayInvokeResponse) AppJson.INSTANCE.decodeFromString(
                LibXrayInvokeResponseSerializer.INSTANCE, "{\"success\":false,\"error\":\"boom\",\"data\":{}}");
        assertFalse(r.success);
        assertEquals("boom", r.error);
        r = (LibXrayInvokeResponse) AppJson.INSTANCE.decodeFromString(LibXrayInvokeResponseSerializer.INSTANCE, "{\"success\":true}");
        assertTrue(r.success);
        assertNull(r.error);
        // Encoding writes only success and error. The leading 3 passed to the constructor does not
        // appear in the output.
        assertEquals("{\"success\":true,\"error\":\"e\"}",
                AppJson.INSTANCE.encodeToString(LibXrayInvokeResponseSerializer.INSTANCE, new LibXrayInvokeResponse(3, "e", true)));

        JSONObject out = new JSONObject(OneVpnService.injectTunFd(87, xrayRequest(CORE), "1.0.0.1"));
        assertEquals("r1", out.getString("id"));
        assertEquals("runXray", out.getString("command"));
        assertEquals(123, out.getJSONObject("payload").getInt("timestamp"));
        JSONObject core = new JSONObject(out.getJSONObject("payload").getString("json"));
        List<String> keys = new ArrayList<>();
        core.keys().forEachRemaining(keys::add);
        // env, which came before inbounds in CORE, comes out as the last key.
        assertEquals("[log, dns, inbounds, env]", keys.toString());
        // replace undoes org.json's escaping of the slashes in /a and /c.
        assertEquals("{\"assetPath\":\"/a\",\"certPath\":\"/c\",\"tunFd\":\"87\"}", core.getJSONObject("env").toString().replace("\\/", "/"));
        assertEquals("[{\"tag\":\"panelDns\",\"address\":\"1.0.0.1\",\"timeoutMs\":1500},\"8.8.8.8\"]",
                core.getJSONObject("dns").getJSONArray("servers").toString());
        // Input that is not JSON yields null instead of an exception.
        assertNull(OneVpnService.injectTunFd(87, "not json", "1.0.0.1"));
    }
}
