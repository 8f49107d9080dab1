/*
 * Exercises assorted classes of the unnamed package through their public calls under Robolectric:
 * compatibility helpers, billing log payloads and the result receiver, the Firebase auto-init
 * check, a lite message and extension registry, the font metadata loader, key maps, a stopwatch, a
 * growable array, element transforms, a dialog fragment, a parcelable result, priority mapping and
 * preference calls. Each test stands alone. Some clear static caches such as cachedProcessName,
 * cachedIsolated or generatedRegistry first so the lookup runs again. Expectations trace concrete
 * values through each call and also cover null, empty and failing inputs.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.AndroidCompat.*;
import static unnamed.BillingLogUtils.*;
import static unnamed.BroadcastAction.*;
import static unnamed.ExtensionRegistryProvider.*;
import static unnamed.PriorityMapping.*;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.*;
import android.view.DisplayCutout;
import android.view.KeyEvent;

import androidx.window.sidecar.SidecarDisplayFeature;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.TimeUnit;

/** The library pieces, each through its public calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
  private final Context ctx = RuntimeEnvironment.getApplication();

  /**
   * Several pieces post their callbacks or results to the main looper, so these only show up after
   * idling.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void androidCompatHelpers() throws Exception {
    Icon icon = Icon.createWithResource("p.k", 7);
    // Every Person field survives the round trip through the library's form and back.
    Person back = toPerson(fromPerson(new Person.Builder().setName("Ann").setIcon(icon).setUri("tel:1")
        .setKey("k").setBot(true).setImportant(true).build()));
    assertEquals(asList("Ann", icon, "tel:1", "k", true, true), asList(back.getName().toString(),
        back.getIcon(), back.getUri(), back.getKey(), back.isBot(), back.isImportant()));
    // A resource icon with id 0 is dropped on conversion, and an absent icon stays absent.
    assertNull(fromPerson(new Person.Builder().setIcon(Icon.createWithResource("p.k", 0)).build()).icon);
    assertNull(toPerson(fromPerson(new Person.Builder().build())).getIcon());

    Looper main = Looper.getMainLooper();
    // All three handler factories give handlers bound to the given looper that mark their messages
    // asynchronous.
    for (Handler h : new Handler[]{createAsyncHandler(main), createAsyncHandlerCompat(main), createHandler(main)}) {
      Message m = Message.obtain(h, () -> { });
      h.sendMessage(m);
      assertTrue(m.isAsynchronous());
      assertSame(main, h.getLooper());
    }
    Thread[] ran = new Thread[1];
    // The executor runs the task on the main thread, and only once the looper is idled.
    getMainExecutor(ctx).execute(() -> ran[0] = Thread.currentThread());
    idle();
    assertSame(main.getThread(), ran[0]);

    // A null cache forces a real lookup. A set cache is answered from directly, as true is here.
    cachedProcessName = null;
    assertEquals(Application.getProcessName(), getProcessName());
    cachedIsolated = null;
    assertEquals(android.os.Process.isIsolated(), isIsolatedProcess());
    cachedIsolated = true;
    assertTrue(isIsolatedProcess());
    // Reset so later code reads the real value.
    cachedIsolated = null;

    assertEquals(asList(7, "p.k", Icon.TYPE_RESOURCE),
        asList(getIconResId(icon), getIconResPackage(icon), getIconType(icon)));
    Uri uri = Uri.parse("content://a/b");
    Icon uriIcon = Icon.createWithContentUri(uri);
    assertEquals(asList(uri, Icon.TYPE_URI), asList(getIconUri(uriIcon), getIconType(uriIcon)));
    // Asking a URI icon for a resource id throws IllegalStateException.
    assertThrows(IllegalStateException.class, () -> getIconResId(uriIcon));

    DisplayCutout c = new DisplayCutout(Insets.of(1, 2, 3, 4), null, null, null, null);
    // Safe insets come back in left, top, right, bottom order, so 1 to 4 as given.
    assertEquals(asList(1, 2, 3, 4),
        asList(getSafeInsetLeft(c), getSafeInsetTop(c), getSafeInsetRight(c), getSafeInsetBottom(c)));

    byte[] a = {1, 2, (byte) 0xff}, b = "cert".getBytes();
    PackageInfo info = new PackageInfo();
    info.signatures = new Signature[]{new Signature(a), new Signature(b)};
    // Each signature's bytes are hashed in order. Missing signatures or a null PackageInfo give an
    // empty list, not an exception.
    assertEquals(asList(sha256(a), sha256(b)), getSignatureHashes(info));
    assertTrue(getSignatureHashes(new PackageInfo()).isEmpty());
    assertTrue(getSignatureHashes(null).isEmpty());
  }

  private static String sha256(byte[] bytes) throws Exception {
    // HexFormat.of() gives lowercase digits with no separator, the format the helper is expected
    // to produce.
    return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
  }

  @Test
  public void billingLogging() {
    // The format is the simple class name, a colon and the message cut to 15 characters: 50 x's
    // keep 15. A null message leaves the part after the colon empty, and a null exception gives
    // null.
    assertNull(truncatedExceptionInfo(null));
    assertEquals("IOException:disk", truncatedExceptionInfo(new IOException("disk")));
    assertEquals("IllegalStateException:", truncatedExceptionInfo(new IllegalStateException()));
    assertEquals("IllegalArgumentException:xxxxxxxxxxxxxxx",
        truncatedExceptionInfo(new IllegalArgumentException("x".repeat(50))));

    // The payload takes responseCode, message and subCode from the outcome, and code, detail,
    // event code and action from the arguments. A null detail becomes "", a null outcome gives no
    // payload, and so does a simple payload with a null action.
    LogEvent e = buildEventPayload(7, 16, new BillingOutcome(3, "dm", 5), "more", PURCHASES_UPDATED_ACTION);
    ResultDetails d = e.details;
    assertEquals(asList(3, "dm", 5, 7, "more", 16, PURCHASES_UPDATED_ACTION),
        asList(d.responseCode, d.message, d.subCode, d.code, d.detailMessage, e.eventCode, e.broadcastAction));
    e = buildEventPayload(0, 2, new BillingOutcome(3, "dm", 0), null, BROADCAST_ACTION_UNSPECIFIED);
    assertEquals(asList(0, 0, "", BROADCAST_ACTION_UNSPECIFIED),
        asList(e.details.code, e.details.subCode, e.details.detailMessage, e.broadcastAction));
    assertNull(buildEventPayload(1, 2, null, null, BROADCAST_ACTION_UNSPECIFIED));
    ResponseLogEvent simple = buildSimplePayload(4, ALTERNATIVE_BILLING_ACTION);
    assertEquals(asList(4, ALTERNATIVE_BILLING_ACTION), asList(simple.responseCode, simple.broadcastAction));
    assertNull(buildSimplePayload(4, null));

    List<Object> logged = new ArrayList<>();
    List<ResultBox> replies = new ArrayList<>();
    PendingBillingCall call = new PendingBillingCall(replies::add);
    ResultBridgeReceiver receiver = new ResultBridgeReceiver(new BillingCallLogger() {
      @Override public void reportFailure(PendingBillingCall c, BillingOutcome o, int why, String details) {
        logged.add(asList(c, o, why, details));
      }
      @Override public void logEvent(LogEvent event) { logged.add(event); }
    }, null, call);
    // Result 0 replies with responseCode 0 and logs nothing.
    receiver.send(0, null);
    assertEquals(0, ((BillingOutcome) replies.get(0).value).responseCode);
    assertTrue(logged.isEmpty());
    Bundle bundle = new Bundle();
    bundle.putString("DEBUG_MESSAGE", "dm");
    bundle.putInt("INTERNAL_LOG_ERROR_REASON", 9);
    bundle.putString("INTERNAL_LOG_ERROR_ADDITIONAL_DETAILS", "ad");
    // A failing code with a bundle logs event 16. Its code comes from INTERNAL_LOG_ERROR_REASON
    // (9) and its texts from the bundle, and the reply carries responseCode 3 and the debug
    // message.
    receiver.send(3, bundle);
    d = ((LogEvent) logged.get(0)).details;
    assertEquals(asList(9, 3, "dm", "ad", 16),
        asList(d.code, d.responseCode, d.message, d.detailMessage, ((LogEvent) logged.get(0)).eventCode));
    BillingOutcome failed = (BillingOutcome) replies.get(1).value;
    assertEquals(asList(3, "dm"), asList(failed.responseCode, failed.message));
    // A bundle without INTERNAL_LOG_ERROR_REASON logs code 23.
    receiver.send(4, new Bundle());
    assertEquals(23, ((LogEvent) logged.get(1)).details.code);
    // A null bundle on failure goes to reportFailure with BillingOutcomes.missingBundle and reason
    // 73. Four sends in all leave three replies.
    receiver.send(6, null);
    assertEquals(asList(call, BillingOutcomes.missingBundle, 73, null), logged.get(2));
    assertEquals(3, replies.size());

    BillingResult result = new BillingResult();
    List<String> products = List.of("a");
    // Equality and hashCode compare the lists by content, so List.of and ArrayList copies match. A
    // different BillingResult instance, product or detail list does not.
    var response = new PlatformProductDetailsResponse(result, products, List.of());
    var same = new PlatformProductDetailsResponse(result, new ArrayList<>(products), new ArrayList<>());
    assertEquals(response, same);
    assertEquals(response.hashCode(), same.hashCode());
    assertNotEquals(response, new PlatformProductDetailsResponse(new BillingResult(), products, List.of()));
    assertNotEquals(response, new PlatformProductDetailsResponse(result, List.of("b"), List.of()));
    assertNotEquals(response, new PlatformProductDetailsResponse(result, products, List.of("c")));
    assertFalse(response.equals(null) || response.equals(products));
  }

  /** Stored preference, else manifest meta-data, else the data-collection setting. */
  @Test
  public void firebaseAutoInitFlag() {
    DeferredRegistrar registrar = new DeferredRegistrar();
    AutoInitDetector unset = detector(false, registrar);
    // With collection off, no stored flag and no meta-data, the answer tracks the live
    // data-collection setting, as flipping enabled shows.
    assertFalse(unset.isAutoInitEnabled());
    unset.messaging.a.dataCollection.get().enabled = true;
    assertTrue(unset.isAutoInitEnabled());
    // Only this detector registered a listener; the meta-data and preference detectors below leave
    // the count at 1.
    assertEquals(1, registrar.listeners.size());
    assertSame(unset, registrar.listeners.get(0).detector);

    Bundle meta = new Bundle();
    meta.putBoolean("firebase_messaging_auto_init_enabled", false);
    // Meta-data false wins over collection on.
    shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName())
        .applicationInfo.metaData = meta;
    assertFalse(detector(true, registrar).isAutoInitEnabled());
    // A stored preference wins over meta-data.
    ctx.getSharedPreferences("com.google.firebase.messaging", 0).edit().putBoolean("auto_init", true).commit();
    assertTrue(detector(false, registrar).isAutoInitEnabled());
    assertEquals(1, registrar.listeners.size());

    AutoInitDetector deleted = detector(true, registrar);
    deleted.messaging.a.deleted = true;
    // After the app is marked deleted, the check throws IllegalStateException.
    assertThrows(IllegalStateException.class, deleted::isAutoInitEnabled);
  }

  private AutoInitDetector detector(boolean collection, DependencyProvider registrar) {
    return new AutoInitDetector(
        new FirebaseMessaging(new FirebaseApp(ctx, new DataCollectionConfig(collection))), registrar);
  }

  @Test
  public void configMessageAndExtensionRegistry() {
    // dynamicMethod(6) returns the default instance and registers it in defaultInstanceMap. 1
    // gives byte 1, 3 a MessageInfo over the default with ValueVerifier at objects[4], 4 a new
    // instance, 5 a builder over a new instance, and 7 throws.
    ConfigMessage def = (ConfigMessage) new ConfigMessage().dynamicMethod(6);
    assertSame(def, LiteMessage.defaultInstanceMap.get(ConfigMessage.class));
    assertEquals((byte) 1, def.dynamicMethod(1));
    MessageInfo info = (MessageInfo) def.dynamicMethod(3);
    assertSame(def, info.defaultInstance);
    assertSame(ValueVerifier.INSTANCE, info.objects[4]);
    Object fresh = def.dynamicMethod(4);
    assertTrue(fresh instanceof ConfigMessage && fresh != def);
    ConfigMessageBuilder builder = (ConfigMessageBuilder) def.dynamicMethod(5);
    assertSame(def, builder.defaultInstance);
    assertTrue(builder.instance instanceof ConfigMessage && builder.instance != def);
    assertThrows(NullPointerException.class, () -> def.dynamicMethod(7));

    // With the cache cleared, getInstance falls back to emptyRegistry and caches it, so later
    // calls return the same object.
    generatedRegistry = null;
    ExtensionRegistryProvider registry = getInstance();
    assertSame(emptyRegistry, registry);
    assertSame(registry, generatedRegistry);
    assertSame(registry, getInstance());
  }

  /** Both strategies, load(), failing and throwing loaders reach each callback once. */
  @Test
  public void fontMetadataLoader() throws Exception {
    List<String> events = new ArrayList<>();
    LoaderCallback[] given = new LoaderCallback[1];
    // Strategy 0 calls the loader at construction and hands it the callback. State is 0 until that
    // callback fires, then 1. Callbacks are notified through the main looper, so nothing is
    // recorded before idle.
    FontMetadataLoader eager = new FontMetadataLoader(new LoaderConfig(cb -> given[0] = cb, 0));
    assertEquals(0, eager.getLoadState());
    eager.initCallbacks.add(recorder(events, "a"));
    given[0].onLoaded("meta");
    assertEquals(1, eager.getLoadState());
    assertTrue(events.isEmpty());
    idle();
    assertEquals(List.of("a loaded"), events);
    // load() after success leaves the state at 1 and notifies no one again.
    eager.load();
    assertEquals(1, eager.getLoadState());

    FontMetadataLoader reporting = new FontMetadataLoader(new LoaderConfig(cb -> given[0] = cb, 0));
    reporting.initCallbacks.add(recorder(events, "b"));
    Thread worker = new Thread(() -> given[0].onFailed(new IOException("y"))); // fails off the main thread
    worker.start();
    worker.join();
    // Failure sets state 2 at once, even from another thread. The callback still runs on the main
    // thread, as the empty onMain suffix in its event shows.
    assertEquals(2, reporting.getLoadState());
    idle();
    assertEquals(List.of("a loaded", "b failed y"), events);

    // A loader that throws during construction leaves state 2.
    assertEquals(2, new FontMetadataLoader(new LoaderConfig(cb -> { throw new IllegalStateException(); }, 0))
        .getLoadState());

    int[] calls = {0};
    // Strategy 1 waits, with state 3 and no loader call until load(). Each load() calls the loader
    // again, twice here, yet c and d each hear the failure once.
    FontMetadataLoader manual = new FontMetadataLoader(new LoaderConfig(cb -> {
      calls[0]++; throw new IllegalStateException("x"); }, 1));
    assertEquals(asList(3, 0), asList(manual.getLoadState(), calls[0]));
    manual.initCallbacks.add(recorder(events, "c"));
    manual.initCallbacks.add(recorder(events, "d"));
    manual.load();
    assertEquals(2, manual.getLoadState());
    manual.load();
    idle();
    assertEquals(2, calls[0]);
    assertEquals(List.of("a loaded", "b failed y", "c failed x", "d failed x"), events);
  }

  private static LoaderCallback recorder(List<String> events, String name) {
    return new LoaderCallback(null) {
      @Override public void onFailed(Throwable t) { events.add(name + " failed " + t.getMessage() + onMain()); }
      @Override public void onLoaded(Object m) { events.add(name + " loaded" + onMain()); }
    };
  }

  private static String onMain() {
    // The suffix is empty on the main looper, so a callback run on another thread shows up in the
    // recorded text.
    return Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread";
  }

  @Test
  public void keyMappings() {
    Map<Long, Long> physical = KeyMappings.scanCodeToPhysical;
    // Scan codes 30 and 28 map to 0x70004 and 0x70028, and 0 has no entry. 86 maps to the same key
    // as 43.
    assertEquals(asList(0x70004L, 0x70028L, null), asList(physical.get(30L), physical.get(28L), physical.get(0L)));
    assertEquals(physical.get(43L), physical.get(86L));
    assertTrue(KeyMappings.logicalKeyMap.isEmpty());
    // The three modifier rules, in ctrl, shift, alt order, each list first the physical key of
    // scan code 29, 42 or 56.
    int[] masks = {KeyEvent.META_CTRL_ON, KeyEvent.META_SHIFT_ON, KeyEvent.META_ALT_ON};
    long[] leftScanCodes = {29L, 42L, 56L};
    for (int i = 0; i < 3; i++) {
      assertEquals(masks[i], KeyMappings.modifierRules[i].mask);
      assertEquals((long) physical.get(leftScanCodes[i]), KeyMappings.modifierRules[i].keys[0].physicalKey);
    }
  }

  @Test
  public void stopwatch() {
    long[] now = {0};
    // Time comes from the given source in nanoseconds.
    Stopwatch watch = new Stopwatch(() -> now[0]);
    assertFalse(watch.toString().endsWith("min"));
    // A running watch adds the time since start to elapsedNanos: 30 s stored plus 90 s gives 120
    // s, shown in minutes. Stopped, 2 min shows in minutes and 59 s does not.
    watch.elapsedNanos = TimeUnit.SECONDS.toNanos(30);
    watch.start();
    // Starting a watch that is already running throws.
    assertThrows(IllegalStateException.class, watch::start);
    now[0] = TimeUnit.SECONDS.toNanos(90);
    assertTrue(watch.toString().endsWith("min"));
    Stopwatch stopped = new Stopwatch(() -> now[0]);
    stopped.elapsedNanos = TimeUnit.MINUTES.toNanos(2);
    assertTrue(stopped.toString().endsWith("min"));
    stopped.elapsedNanos = TimeUnit.SECONDS.toNanos(59);
    assertFalse(stopped.toString().endsWith("min"));
  }

  @Test
  public void growableAtomicArray() {
    // Unset slots read null. The size grows so the index fits, 3 giving 4 and 5 giving 8, and
    // stays at 8 for index 0.
    GrowableAtomicArray array = new GrowableAtomicArray(0);
    assertNull(array.get(3));
    Node n = new Node("n"), m = new Node("m");
    array.put(3, n);
    assertEquals(4, array.size());
    array.put(5, m);
    assertEquals(8, array.size());
    assertEquals(asList(n, m), asList(array.get(3), array.get(5)));
    array.put(0, m);
    assertEquals(8, array.size());
    assertSame(m, array.get(0));
  }

  @Test
  public void elementTransformAndDisplayFeatureFilter() throws IOException {
    File dir = Files.createTempDirectory("et").toFile();
    // Paths are canonicalised, so a/../b under the temp dir becomes canonical dir/b.
    FilePath path = (FilePath) ElementTransform.filePathTransform.transform(new File(dir, "a/../b"));
    assertEquals(new File(dir.getCanonicalFile(), "b").getPath(), path.path);
    Transform entry = ElementTransform.entryFormatter;
    // Entries format as two spaces, key, " = " and value, with byte arrays as comma-separated
    // signed values.
    assertEquals("  size = 3", entry.transform(Map.entry(new FieldKey("size"), 3)));
    assertEquals("  raw = 1, -1", entry.transform(Map.entry(new FieldKey("raw"), new byte[]{1, -1})));
    assertEquals(List.of(), ElementTransform.contextTransform.transform("x"));

    // A feature is kept when its rect has a non-zero width or height, even a zero-width line, and
    // dropped for a single point.
    assertEquals(asList(true, true, false), asList(hasArea(new Rect(0, 0, 0, 1200)),
        hasArea(new Rect(0, 0, 30, 0)), hasArea(new Rect(5, 5, 5, 5))));
    // Anything other than a SidecarDisplayFeature throws ClassCastException.
    assertThrows(ClassCastException.class, () -> DisplayFeatureFilter.instance.transform(new Rect()));
  }

  private static Object hasArea(Rect rect) {
    SidecarDisplayFeature feature = new SidecarDisplayFeature();
    feature.setRect(rect);
    return DisplayFeatureFilter.instance.transform(feature);
  }

  @Test
  public void cancellableDialogFragment() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FragmentManager fm = activity.getFragmentManager();
    // Without a preset dialog, the fragment builds an AlertDialog, keeps it in alertDialog and
    // returns the same one on later onCreateDialog calls. getShowsDialog reads false once shown.
    CancellableDialogFragment made = new CancellableDialogFragment();
    made.show(fm, "made");
    fm.executePendingTransactions();
    assertTrue(made.getDialog() instanceof AlertDialog);
    assertSame(made.alertDialog, made.getDialog());
    assertFalse(made.getShowsDialog());
    assertSame(made.alertDialog, made.onCreateDialog(null));

    CancellableDialogFragment given = new CancellableDialogFragment();
    Dialog dialog = new Dialog(activity);
    // A preset dialog is shown as is and no AlertDialog is built. Cancelling it reaches
    // cancelListener after the looper runs.
    given.dialog = dialog;
    List<DialogInterface> cancelled = new ArrayList<>();
    given.cancelListener = cancelled::add;
    given.show(fm, "given");
    fm.executePendingTransactions();
    assertSame(dialog, given.getDialog());
    assertNull(given.alertDialog);
    dialog.cancel();
    idle();
    assertEquals(List.of(dialog), cancelled);
    // made has no cancelListener, and its onCancel completes without throwing.
    made.onCancel(dialog);
    // A new fragment with neither a dialog nor a host throws NullPointerException from
    // onCreateDialog.
    assertThrows(NullPointerException.class, () -> new CancellableDialogFragment().onCreateDialog(null));
  }

  @Test
  public void activityResultDataParcel() {
    Parcel parcel = Parcel.obtain();
    // Records hold request code, result code and intent. A null intent reads back as null, and the
    // trailing 99 shows each read consumes exactly one record.
    new ActivityResultData(7, -1, new Intent("act").putExtra("k", 5)).writeToParcel(parcel, 0);
    new ActivityResultData(1, 0, null).writeToParcel(parcel, 0);
    parcel.writeInt(99);
    parcel.setDataPosition(0);
    var creator = ActivityResultData.CREATOR;
    ActivityResultData r = creator.createFromParcel(parcel);
    assertEquals(asList(7, -1, "act", 5),
        asList(r.requestCode, r.resultCode, r.resultIntent.getAction(), r.resultIntent.getIntExtra("k", 0)));
    r = creator.createFromParcel(parcel);
    assertEquals(asList(1, 0, null), asList(r.requestCode, r.resultCode, r.resultIntent));
    assertEquals(99, parcel.readInt());
    // Reading a record from a position where only the int 99 remains throws
    // IllegalArgumentException.
    parcel.setDataPosition(parcel.dataPosition() - 4);
    assertThrows(IllegalArgumentException.class, () -> creator.createFromParcel(parcel));
    parcel.recycle();
  }

  @Test
  public void priorityMapping() {
    // DEFAULT, VERY_LOW and HIGHEST map to 0, 1 and 2 and back. Value 3 has no priority and null
    // maps to 0, each logging once under AppLog.TAG.
    assertEquals(asList(0, 1, 2), asList(priorityToValue(Priority.DEFAULT),
        priorityToValue(Priority.VERY_LOW), priorityToValue(Priority.HIGHEST)));
    for (Priority priority : Priority.values()) {
      assertSame(priority, valueToPriority(priorityToValue(priority)));
    }
    ShadowLog.clear();
    assertNull(valueToPriority(3));
    assertEquals(0, priorityToValue(null));
    assertEquals(2, ShadowLog.getLogsForTag(AppLog.TAG).size());
  }

  @Test
  public void pluginCallLambdaPreferenceCases() {
    // With kind 5, a LevelState of 2 accepts a checkpoint at level 2 but refuses one at level 3
    // and a plain LevelState.
    PluginCallLambda atMost2 = new PluginCallLambda(new LevelState(2), null, 5);
    assertEquals(asList(true, false, false), asList(atMost2.invoke(new LevelCheckpoint(2), null),
        atMost2.invoke(new LevelCheckpoint(3), null), atMost2.invoke(new LevelState(1), null)));

    PreferenceStore store = new PreferenceStore();
    for (String key : List.of("a", "b", "c")) {
      // Kind 6 runs a PreferenceAction on the store. Here it puts a, b and c under their own
      // names.
      PreferenceAction put = s -> s.entries.put(new PreferenceKey(key), key);
      new PluginCallLambda(put, null, 6).invoke(store, null);
    }
    List<Object> missing = new ArrayList<>();
    // Kind 8 returns false for {a, b}, true for {a, z}, true for EmptySetValue and false for an
    // empty set.
    for (Set<?> names : List.of(Set.of("a", "b"), Set.of("a", "z"), EmptySetValue.INSTANCE, Set.of())) {
      missing.add(new PluginCallLambda(names, null, 8).invoke(store, null));
    }
    assertEquals(asList(false, true, true, false), missing);

    // Kind 9 removes the listed keys and keeps the rest in insertion order. null clears
    // everything, and a frozen store throws IllegalStateException.
    new PluginCallLambda(List.of("a"), null, 9).invoke(store, null);
    assertEquals(List.of(new PreferenceKey("b"), new PreferenceKey("c")), new ArrayList<>(store.asMap().keySet()));
    new PluginCallLambda((Object) null, null, 9).invoke(store, null);
    assertTrue(store.entries.isEmpty());
    store.frozen = true;
    assertThrows(IllegalStateException.class, () -> new PluginCallLambda(List.of("b"), null, 9).invoke(store, null));
  }
}
