/*
 * Robolectric tests that launch MainActivity and then act as the Dart side. They send messages on
 * the Flutter engine's host API channels, plain method channels and the vpnStatusChanged channel.
 * They then check the replies, the files under files/run/, and the activities, services and
 * broadcasts that were started. Every helper that sends something idles the main looper
 * afterwards, so handlers and replies have run before the assertions. Replies that come from
 * background threads are polled by await. setUp resets MainActivity's static flags and clears the
 * default uncaught-exception handler so each launch sets things up again, and tearDown puts back
 * the handler saved before the test.
 */
package pro.zenravik.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.*;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.*;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;

import libXray.LibXray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import unnamed.*;

/** MainActivity as Android launches it, with the Dart side played on its channels. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The prefix of every host API channel name; host appends the method name to it.
     */
    static final String API = "dev.flutter.pigeon.zenravik.BridgeHostApi.";
    ActivityController<MainActivity> ac;
    MainActivity a;
    /**
     * The JVM-wide default handler from before the test. A launch replaces it, so tearDown
     * restores it.
     */
    Thread.UncaughtExceptionHandler saved;

    @Before
    public void setUp() {
        // These statics persist between tests in the same JVM. Resetting them lets each launch
        // record exit reasons and install the crash handler again.
        MainActivity.crashHandlerInstalled = false;
        MainActivity.exitReasonsRecorded = false;
        saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    void launch() {
        // setup takes the activity through creation to resume. idle then runs whatever those steps
        // posted to the main looper.
        ac = Robolectric.buildActivity(MainActivity.class).setup();
        a = ac.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends args on a host API channel and runs the main looper; the reply, if any, is in the list. */
    List<Object> host(String method, Object... args) {
        // Replies are collected into a list, so an empty list after idle means the handler has not
        // replied yet, as with a pending consent dialog.
        List<Object> out = new ArrayList<>();
        new MessageChannel(a.flutterEngine.dartExecutor, API + method, MessageCodecs.codec(), null)
                .send(Arrays.asList(args), out::add);
        idle();
        return out;
    }

    /** The value of a successful host call. */
    Object value(String method, Object... args) {
        // A success reply is a one-element list holding the value. An error reply has more
        // elements, and the assertion message then prints the whole reply.
        List<?> reply = (List<?>) host(method, args).get(0);
        assertEquals(reply.toString(), 1, reply.size());
        return reply.get(0);
    }

    List<Object> method(String channel, String method, Object args) {
        List<Object> out = new ArrayList<>();
        // A method channel call replies exactly once, so one reply is expected after idle.
        new CallChannel(a.flutterEngine.dartExecutor, channel).invokeMethod(method, args, out::add);
        idle();
        assertEquals(1, out.size());
        return out;
    }

    /** Waits (bounded) for a reply that comes from a background thread through the main looper. */
    static List<Object> await(List<Object> out) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. The looper is idled each round so that
        // a reply posted to it from another thread gets delivered.
        for (int i = 0; i < 500 && out.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        return out;
    }

    /** Collects what is published to the Dart side as vpnStatusChanged. */
    List<Boolean> statusListener() {
        // Registers a handler on the channel that carries messages to the Dart side. Each message
        // is a list whose first element is a VpnStatus.
        List<Boolean> got = new ArrayList<>();
        new MessageChannel(a.flutterEngine.dartExecutor,
                "dev.flutter.pigeon.zenravik.BridgeFlutterApi.vpnStatusChanged", MessageCodecs.codec(), null)
                .setHandler((m, r) -> got.add(((VpnStatus) ((List<?>) m).get(0)).running));
        return got;
    }

    File run(String name) {
        return new File(a.getFilesDir(), "run/" + name);
    }

    static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    ConnectivityManager cm() {
        return a.getSystemService(ConnectivityManager.class);
    }

    static NetworkCapabilities caps(int transport) {
        // Builds capabilities that carry only the given transport.
        NetworkCapabilities c = ShadowNetworkCapabilities.newInstance();
        shadowOf(c).addTransportType(transport);
        return c;
    }

    static VpnConsent consent(List<Object> out) {
        // The host reply is a one-element list holding the VpnConsent.
        return (VpnConsent) ((List<?>) out.get(0)).get(0);
    }

    @Test
    public void startWritesCrashAndExitRecordsAndDrawsEdgeToEdge() throws Exception {
        ShadowActivityManager am = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class));
        // Seen up to 1500: of 1000, 3000 and 2000 (newest added comes first) two are new, 3000 the newest.
        write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "run/app_exit.seen"), "1500");
        for (long t : new long[]{1000, 3000, 2000}) {
            am.addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                    .setTimestamp(t).setReason(ApplicationExitInfo.REASON_CRASH).setDescription("exit" + t).build());
        }
        // The launch reads the exit records queued above and the seen file written before it.
        launch();
        // Each line holds the timestamp, the numeric reason (REASON_CRASH is 4) and the
        // description, with the older record first.
        assertEquals("2000 4 exit2000\n3000 4 exit3000", read(run("app_exit.txt")));
        // The seen file now holds the newest timestamp, so a later launch would skip all three
        // records.
        assertEquals("3000", read(run("app_exit.seen")).trim());
        // A transparent status bar shows that the window is drawn edge to edge.
        assertEquals(Color.TRANSPARENT, a.getWindow().getStatusBarColor());

        // Calls the handler installed at launch directly. It writes the throwable to app_crash.txt
        // and returns, so the test carries on.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(read(run("app_crash.txt")).contains("IllegalStateException: boom"));
    }

    @Test
    public void engineSetupServesChannelsPublishesOnceObservesNetworkAndOnDestroyUndoesIt() throws Exception {
        launch();
        // With prepare returning null, the permission methods answer without a dialog, so every
        // method in the list can reply.
        ShadowVpnService.setPrepareResult(null);
        for (String m : new String[]{"setAppIcon", "getCurrentAppIcon", "readVpnStatus", "startVpn", "stopVpn",
                "invoke", "queryPlatformPermission", "requestPlatformPermission", "getInstalledApps", "androidId",
                "getTunFilesDir", "networkType", "useSystemExtension", "queryLaunchAtLogin", "setLaunchAtLogin",
                "openLaunchAtLoginSettings", "openNotificationSettings", "openVpnSettings", "foreignVpnActive",
                "vpnProfileInstalled"}) {
            // Each listed method must reply exactly once within await's time bound.
            assertEquals(m, 1, await(host(m)).size());
        }
        // Exactly one false has reached the channel after all these calls, so the status is
        // published once and not once per call.
        assertEquals(Arrays.asList(false), statusListener());

        ShadowConnectivityManager scm = shadowOf(cm());
        // The bridge's own callback is the only one registered.
        assertEquals(Collections.singleton(a.bridge.networkCallback), scm.getNetworkCallbacks());
        // Configuring the engine a second time must not register a second callback.
        a.configureFlutterEngine(a.flutterEngine);
        assertEquals(1, scm.getNetworkCallbacks().size());

        // The receiver is kept before destroy so the test can check afterwards that it was
        // unregistered.
        BroadcastReceiver receiver = a.statusReceiver;
        // Destroy must unregister the network callback, cancel the bridge scope's job and
        // unregister the status receiver.
        ac.destroy();
        assertTrue(scm.getNetworkCallbacks().isEmpty());
        assertTrue(a.bridge.scope.job.cancelled);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver == receiver));
    }

    @Test
    public void readVpnStatusAnswersWhetherTheTunnelIsHeld() throws Exception {
        launch();
        assertEquals(false, value("readVpnStatus"));
        // Only the file's presence matters; its content is never read.
        write(run("vpn.connected_at"), "x");
        assertEquals(true, value("readVpnStatus"));
    }

    @Test
    public void startVpnClearsUserStopAndStartsTheService() throws Exception {
        launch();
        // A pending user stop, which startVpn must delete.
        write(run("vpn.user_stop"), "x");
        // startVpn replies with a null value.
        assertNull(value("startVpn"));
        assertFalse(run("vpn.user_stop").exists());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(pro.zenravik.app.vpn.OneVpnService.class.getName(), started.getComponent().getClassName());
        assertEquals("vpn_start", started.getAction());
    }

    @Test
    public void stopVpnRecordsUserStopAndAsksTheServiceToStop() {
        launch();
        // stopVpn writes the user-stop file locally and then broadcasts the stop request.
        assertNull(value("stopVpn"));
        assertTrue(run("vpn.user_stop").isFile());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "pro.zenravik.app.VPN_STOP_REQUEST".equals(i.getAction())));
    }

    @Test
    public void invokeAnswersTheCoreReply() throws Exception {
        launch();
        // The reply must equal what the core library itself returns for the same request text,
        // computed here directly.
        String request = "{\"command\":\"getXrayState\"}";
        List<Object> out = await(host("invoke", request));
        assertEquals(Arrays.asList(LibXray.invoke(request)), out.get(0));
    }

    @Test
    public void queryPlatformPermissionSavesTheConsentThatVpnProfileInstalledReads() {
        launch();
        // A non-null prepare result means the system would still ask for consent.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        assertEquals(ConsentState.NOT_DETERMINED, consent(host("queryPlatformPermission")).state);
        // vpnProfileInstalled reads the state saved by the most recent queryPlatformPermission.
        assertEquals(false, value("vpnProfileInstalled"));
        ShadowVpnService.setPrepareResult(null);
        assertEquals(ConsentState.GRANTED, consent(host("queryPlatformPermission")).state);
        assertEquals(true, value("vpnProfileInstalled"));
    }

    @Test
    public void requestPlatformPermissionGrantedOrDeniedByPolicy() {
        launch();
        // Permission already held: the answer is GRANTED and no dialog is shown.
        ShadowVpnService.setPrepareResult(null);
        assertEquals(ConsentState.GRANTED, consent(host("requestPlatformPermission")).state);
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        // With the no_config_vpn user restriction set, the request is refused with a reason and no
        // dialog is launched.
        shadowOf(a.getSystemService(android.os.UserManager.class))
                .setUserRestriction(Process.myUserHandle(), "no_config_vpn", true);
        VpnConsent denied = consent(host("requestPlatformPermission"));
        assertEquals(ConsentState.DENIED, denied.state);
        assertEquals("vpn_blocked_by_policy", denied.message);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void requestPlatformPermissionShowsTheDialogAndRepliesTheAnswer() {
        launch();
        Intent dialog = new Intent("consent");
        ShadowVpnService.setPrepareResult(dialog);
        int[] codes = {Activity.RESULT_OK, Activity.RESULT_CANCELED};
        ConsentState[] expected = {ConsentState.GRANTED, ConsentState.DENIED};
        for (int i = 0; i < 2; i++) {
            // While the dialog is open, the first request gets no reply.
            List<Object> pending = host("requestPlatformPermission");
            assertTrue(pending.isEmpty());
            assertEquals("consent", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
            // A second request made while the first is waiting gets AWAITING_USER_APPROVAL at
            // once.
            assertEquals(ConsentState.AWAITING_USER_APPROVAL, consent(host("requestPlatformPermission")).state);
            // RESULT_OK answers the pending request with GRANTED, and RESULT_CANCELED answers it
            // with DENIED.
            shadowOf(a).receiveResult(dialog, codes[i], null);
            idle();
            assertEquals(expected[i], consent(pending).state);
        }
    }

    @Test
    public void getInstalledAppsListsOtherLauncherAppsByLabel() {
        launch();
        ShadowPackageManager spm = shadowOf(a.getPackageManager());
        // The labels differ in case. The expected order alpha, Mid, Zed shows the sort ignores
        // case, because a case-sensitive sort would put alpha last.
        String[][] apps = {{"com.z", "Zed"}, {"com.a", "alpha"}, {"com.m", "Mid"}};
        for (String[] app : apps) {
            ComponentName c = new ComponentName(app[0], app[0] + ".Main");
            // Each app gets an activity with a MAIN/LAUNCHER filter, so it counts as a launcher
            // app.
            spm.addActivityIfNotPresent(c).nonLocalizedLabel = app[1];
            IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
            f.addCategory(Intent.CATEGORY_LAUNCHER);
            spm.addIntentFilterForActivity(c, f);
        }
        List<String> got = new ArrayList<>();
        for (Object o : (List<?>) value("getInstalledApps")) {
            got.add(((LauncherApp) o).label + "/" + ((LauncherApp) o).packageName);
        }
        assertEquals(Arrays.asList("alpha/com.a", "Mid/com.m", "Zed/com.z"), got);
    }

    @Test
    public void deviceAnswersIdFilesDirNetworkAndForeignVpn() throws Exception {
        launch();
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "id-42");
        assertEquals("id-42", value("androidId"));
        assertEquals(a.getFilesDir().getAbsolutePath(), value("getTunFilesDir"));
        ShadowConnectivityManager scm = shadowOf(cm());
        // The active network is made Wi-Fi-only, so networkType answers WIFI.
        scm.setNetworkCapabilities(cm().getActiveNetwork(), caps(NetworkCapabilities.TRANSPORT_WIFI));
        assertEquals(NetworkType.WIFI, value("networkType"));

        Network vpn = ShadowNetwork.newInstance(77);
        // A connected network whose capabilities carry the VPN transport, which makes
        // foreignVpnActive true.
        scm.addNetwork(vpn, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        scm.setNetworkCapabilities(vpn, caps(NetworkCapabilities.TRANSPORT_VPN));
        assertEquals(true, value("foreignVpnActive"));
        // Once this app's tunnel marker exists, the same VPN network no longer counts as foreign.
        write(run("vpn.connected_at"), "x");
        assertEquals(false, value("foreignVpnActive"));
    }

    @Test
    public void settingsOpenersStartTheirScreens() {
        launch();
        value("openNotificationSettings");
        Intent i = nextActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, i.getAction());
        assertEquals(a.getPackageName(), i.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        value("openVpnSettings");
        assertEquals(Settings.ACTION_VPN_SETTINGS, nextActivity().getAction());
        value("openLaunchAtLoginSettings");
        // The launch-at-login settings opener also opens the VPN settings screen.
        assertEquals(Settings.ACTION_VPN_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void launchAtLoginRoundTripAndNoSystemExtension() {
        launch();
        assertEquals(false, value("queryLaunchAtLogin"));
        // The value set here is read back by queryLaunchAtLogin.
        value("setLaunchAtLogin", true);
        assertEquals(true, value("queryLaunchAtLogin"));
        assertEquals(false, value("useSystemExtension"));
    }

    @Test
    public void appIconSwitchesTheLauncherEntry() {
        launch();
        PackageManager pm = a.getPackageManager();
        // Switches to alt and then back to default, and after each switch the chosen launcher
        // entry is enabled.
        for (String icon : new String[]{"alt", "default"}) {
            value("setAppIcon", icon);
            assertEquals(icon, value("getCurrentAppIcon"));
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    pm.getComponentEnabledSetting(new ComponentName(a, "pro.zenravik.app.Icon_" + icon)));
        }
        // After the switch back to default, the alt entry is disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(a, "pro.zenravik.app.Icon_alt")));
        // An icon name that is not offered gets an error reply whose first element is the
        // exception class name, and the current icon stays default.
        List<?> error = (List<?>) host("setAppIcon", "nope").get(0);
        assertEquals("IllegalArgumentException", error.get(0));
        assertEquals("default", value("getCurrentAppIcon"));
    }

    @Test
    public void statusBroadcastReachesDartAndAnOlderUpdateNeverWins() {
        launch();
        List<Boolean> got = statusListener();
        got.clear();
        // A status broadcast limited to this package, with running=true, must reach the Dart-side
        // listener.
        a.sendBroadcast(new Intent("pro.zenravik.app.VPN_STATUS").setPackage(a.getPackageName()).putExtra("running", true));
        idle();
        assertEquals(Arrays.asList(true), got);
        got.clear();
        // Two quick changes: the true update is superseded by the later false one, so only false
        // is published.
        a.bridge.onVpnStatusChanged(true);
        a.bridge.onVpnStatusChanged(false);
        idle();
        assertEquals(Arrays.asList(false), got);
    }

    @Test
    public void networkCallbackTracksTheNetworkType() {
        launch();
        ShadowConnectivityManager scm = shadowOf(cm());
        // With no active network info, only the network passed to the callback decides the type.
        scm.setActiveNetworkInfo(null);
        Network wired = ShadowNetwork.newInstance(42);
        scm.setNetworkCapabilities(wired, caps(NetworkCapabilities.TRANSPORT_ETHERNET));
        ConnectivityManager.NetworkCallback cb = scm.getNetworkCallbacks().iterator().next();
        // onAvailable with an Ethernet network sets WIRED, and onLost resets the type to UNKNOWN.
        cb.onAvailable(wired);
        assertEquals(NetworkType.WIRED, a.bridge.networkType);
        cb.onLost(wired);
        assertEquals(NetworkType.UNKNOWN, a.bridge.networkType);
    }

    @Test
    public void apkUpdateChannel() throws Exception {
        launch();
        String ch = "pro.zenravik.app/apk_update";
        ShadowPackageManager spm = shadowOf(a.getPackageManager());
        // canInstall mirrors whether the package manager allows install requests.
        assertEquals(Arrays.asList(false), method(ch, "canInstall", null).get(0));
        spm.setCanRequestPackageInstalls(true);
        assertEquals(Arrays.asList(true), method(ch, "canInstall", null).get(0));

        byte[] cert = {1, 2, 3};
        // A fake signing certificate; the expected installedCerts entry is its SHA-256 as 64 hex
        // digits.
        spm.getInternalMutablePackageInfo(a.getPackageName()).signatures = new Signature[]{new Signature(cert)};
        Map<?, ?> info = (Map<?, ?>) ((List<?>) method(ch, "info", null).get(0)).get(0);
        assertEquals("play", info.get("channel"));
        assertEquals(Arrays.asList(String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(cert)))),
                info.get("installedCerts"));

        // inspectApk with an empty argument map replies with a list whose first element is
        // apk_update.
        assertEquals("apk_update", ((List<?>) method(ch, "inspectApk", new HashMap<>()).get(0)).get(0));

        File apk = write(new File(a.getFilesDir(), "updates/app.apk"), "x");
        // install replies true and starts an ACTION_VIEW intent with the package-archive type and
        // a content Uri for the file under files/updates.
        assertEquals(Arrays.asList(true), method(ch, "install", Collections.singletonMap("path", apk.getPath())).get(0));
        Intent install = nextActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://pro.zenravik.app.gbupdate/files/updates/app.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // openInstallSettings opens the unknown-sources screen for this package.
        assertEquals(Arrays.asList(true), method(ch, "openInstallSettings", null).get(0));
        Intent settings = nextActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());

        // A method the channel does not handle gets a null reply.
        assertNull(method(ch, "nope", null).get(0));
    }

    @Test
    public void activityChannelMovesTaskToBack() {
        launch();
        // moveTaskToBack replies true and moves the task back, while finish gets a null reply.
        assertEquals(Arrays.asList(true), method("pro.zenravik.app/activity", "moveTaskToBack", null).get(0));
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertNull(method("pro.zenravik.app/activity", "finish", null).get(0));
    }

    @Test
    public void shareStartsAChooserForTextOrFiles() throws Exception {
        launch();
        String ch = "dev.fluttercommunity.plus/share";
        // A text share replies null and starts a chooser that wraps an intent with the text in
        // EXTRA_TEXT.
        assertEquals(Arrays.asList((Object) null), method(ch, "share", Collections.singletonMap("text", "hello")).get(0));
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT));

        List<String> paths = new ArrayList<>();
        for (String n : new String[]{"a.txt", "b.txt"}) paths.add(write(new File(a.getFilesDir(), n), n).getPath());
        // Several paths become one ACTION_SEND_MULTIPLE intent, with one share-provider Uri per
        // file in the order given.
        method(ch, "share", Collections.singletonMap("paths", paths));
        Intent files = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, files.getAction());
        String uri = "content://pro.zenravik.app.flutter.share_provider/cache/share_plus/";
        assertEquals(Arrays.asList(Uri.parse(uri + "a.txt"), Uri.parse(uri + "b.txt")),
                files.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // An empty path list gets a three-element reply, and no activity is started.
        assertEquals(3, ((List<?>) method(ch, "share", Collections.singletonMap("paths", new ArrayList<>())).get(0)).size());
        assertNull(nextActivity());
    }
}
