package unnamed;

import android.app.Application;
import android.app.Notification;
import android.app.Person;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.DisplayCutout;

import androidx.core.graphics.drawable.IconCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Android API compatibility helpers and the handler for the APK update channel.
 */
public abstract class AndroidCompat {

    /** Appends a {@link Person} to a notification builder. */
    public static void addPerson(Notification.Builder builder, Person person) {
        builder.addPerson(person);
    }

    /**
     * Converts a framework {@link Person} to a {@link PersonData}
     * carrying its properties.
     */
    public static PersonData fromPerson(Person person) {
        IconCompat iconCompat = null;
        CharSequence name = person.getName();
        if (person.getIcon() != null) {
            Icon icon = person.getIcon();
            // The icon is converted only when the person has one; otherwise the result keeps a
            // null icon.
            iconCompat = BaseHelper.createFromIconOrNullIfZeroResId(icon);
        }
        String uri = person.getUri();
        String key = person.getKey();
        boolean isBot = person.isBot();
        boolean isImportant = person.isImportant();

        // Construct the result.
        PersonData result = new PersonData();
        result.name = name;
        result.icon = iconCompat;
        result.uri = uri;
        result.key = key;
        result.bot = isBot;
        result.important = isImportant;
        return result;
    }

    /** Creates an asynchronous {@link Handler} for {@code looper}. */
    public static Handler createAsyncHandler(Looper looper) {
        // Handler.createAsync exists only from API 28, so callers must check the SDK level first.
        return Handler.createAsync(looper);
    }

    /** Creates an asynchronous {@link Handler} for {@code looper}. */
    public static Handler createAsyncHandlerCompat(Looper looper) {
        // Same as createAsyncHandler: it needs API 28 and does no level check of its own.
        return Handler.createAsync(looper);
    }

    /**
     * Creates a {@link Handler} for {@code looper}: {@link Handler#createAsync(Looper)} on SDK 28+,
     * or a plain {@code new Handler} on earlier platforms.
     */
    public static Handler createHandler(Looper looper) {
        // Below API 28 the handler is synchronous, so its messages are held back by sync barriers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Handler.createAsync(looper);
        } else {
            return new Handler(looper);
        }
    }

    /**
     * Returns an {@link Executor} that runs posted work on {@code context}'s main thread.
     *
     * @param context a context whose main thread is the target
     * @return the context's main executor
     */
    public static Executor getMainExecutor(Context context) {
        // Context.getMainExecutor exists only from API 28.
        return context.getMainExecutor();
    }

    /**
     * Returns the name of the current process, read from {@code /proc/<pid>/cmdline} before
     * SDK 28. The value is cached once resolved. May be {@code null} if the name cannot be
     * determined.
     *
     * @return the process name, or {@code null} if unavailable
     */
    public static String getProcessName() {
        // Only a non-null name short-circuits, so a failed read is retried on the next call.
        if (cachedProcessName != null) {
            return cachedProcessName;
        }
        // Application.getProcessName exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cachedProcessName = Application.getProcessName();
            return cachedProcessName;
        }

        String processName = null;
        // A pid of 0 means it has not been read yet.
        if (cachedPid == 0) {
            cachedPid = android.os.Process.myPid();
        }
        if (cachedPid > 0) {
            BufferedReader reader = null;
            try {
                String cmdline = "/proc/" + cachedPid + "/cmdline";
                // The relaxed StrictMode policy covers only opening the file and is restored in
                // the finally block.
                StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
                try {
                    reader = new BufferedReader(new FileReader(cmdline));
                } finally {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                String line = reader.readLine();
                BaseHelper.requireNonNull(line);
                // trim also strips the trailing NUL bytes of cmdline, because they are at or below
                // space; for example, "com.app\0" becomes "com.app".
                processName = line.trim();
            } catch (IOException e) {
                // ignore reading failure
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        // ignore closing failure
                    }
                }
            }
        }
        // On failure this stores null, so nothing is cached.
        cachedProcessName = processName;

        return cachedProcessName;
    }

    /** Returns the resource id of an {@link Icon}. */
    public static int getIconResId(Object icon) {
        // A non-Icon argument throws ClassCastException, and getResId throws for icons that are
        // not resource icons.
        return ((Icon) icon).getResId();
    }

    /** Returns the resource package of an {@link Icon}. */
    public static String getIconResPackage(Object icon) {
        return ((Icon) icon).getResPackage();
    }

    /**
     * The DisplayCutout inset getters need API 28.
     */
    public static int getSafeInsetBottom(DisplayCutout cutout) {
        return cutout.getSafeInsetBottom();
    }

    public static int getSafeInsetLeft(DisplayCutout cutout) {
        return cutout.getSafeInsetLeft();
    }

    public static int getSafeInsetRight(DisplayCutout cutout) {
        return cutout.getSafeInsetRight();
    }

    public static int getSafeInsetTop(DisplayCutout cutout) {
        return cutout.getSafeInsetTop();
    }

    /** Returns the type of an {@link Icon}. */
    public static int getIconType(Object icon) {
        return ((Icon) icon).getType();
    }

    /** Returns the URI of an {@link Icon}. */
    public static Uri getIconUri(Object icon) {
        return ((Icon) icon).getUri();
    }

    /**
     * Returns whether the calling process is isolated, via {@link android.os.Process#isIsolated()}
     * on SDK 28+ and a reflective lookup before. The result is cached.
     *
     * @return {@code true} for an isolated process
     */
    public static boolean isIsolatedProcess() {
        // The first result is cached, including the false fallback below.
        if (cachedIsolated == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cachedIsolated = android.os.Process.isIsolated();
            } else {
                // no public API
                try {
                    // Before API 28 this is looked up by reflection, and any reflective failure is
                    // recorded as false.
                    Object result = android.os.Process.class.getDeclaredMethod("isIsolated").invoke(null);
                    if (result == null) {
                        throw new NullValueException(
                                MessageFormatter.format("expected a non-null reference", new Object[0]));
                    }
                    cachedIsolated = (Boolean) result;
                } catch (ReflectiveOperationException e) {
                    // ignore
                    cachedIsolated = false;
                }
            }
        }

        return cachedIsolated;
    }

    /**
     * These caches are unsynchronized, so concurrent first calls may each compute the value.
     */
    public static String cachedProcessName;

    public static int cachedPid;

    public static Boolean cachedIsolated;

    /**
     * SHA-256 hashes of a package's signing certificates: the APK content signers when there are
     * several, else the signing certificate history (API 28+), else the plain signatures.
     */
    public static List<String> getSignatureHashes(PackageInfo packageInfo)
            throws IOException, NoSuchAlgorithmException {
        // A null packageInfo, or one without signatures, gives an empty list.
        if (packageInfo != null) {
            Signature[] signatures = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SigningInfo signing = packageInfo.signingInfo;
                // With no signing info, the plain signatures array is used instead.
                if (signing == null) {
                    signatures = packageInfo.signatures;
                } else if (signing.hasMultipleSigners()) {
                    signatures = signing.getApkContentsSigners();
                } else {
                    // The history includes rotated past certificates, so one signer can produce
                    // several hashes.
                    signatures = signing.getSigningCertificateHistory();
                }
            } else if (packageInfo.signatures != null) {
                signatures = packageInfo.signatures;
            }
            if (signatures != null) {
                List<String> hashes = new ArrayList<>(signatures.length);
                // Hashes come out in the same order as the signatures, one string per certificate.
                for (Signature s : signatures) {
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.toByteArray());
                    hashes.add(ArrayUtils.joinToString(digest, "", new ElementFormatter(4), 30));
                }
                return hashes;
            }
        }
        return Lists.emptyList;
    }

    /**
     * Reads an APK file without installing it and returns {@code {ok, package, versionCode,
     * certs}}, or {@code {ok: false}} when the archive cannot be parsed. Signing certificates are
     * requested with {@code GET_SIGNING_CERTIFICATES} on SDK 28+ only.
     */
    public static Map inspectApkSignatures(Context context, String path)
            throws IOException, NoSuchAlgorithmException {
        // GET_SIGNING_CERTIFICATES exists only from API 28, so older platforms request
        // GET_SIGNATURES alone.
        final int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                ? PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_SIGNATURES
                : PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, flags);
        if (packageInfo == null) {
            // An unparsable archive returns only the ok key.
            return Collections.singletonMap("ok", false);
        }
        List<String> certs = getSignatureHashes(packageInfo);
        // Empty certificates are logged but still reported with ok set to true.
        if (certs.isEmpty()) {
            AppLog.log("GbApkUpdate: archive certificates not read (sdk " + Build.VERSION.SDK_INT + ")");
        }
        long versionCode = packageInfo.versionCode;
        // From API 28 the long version code also carries the major version bits that versionCode
        // drops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            versionCode = packageInfo.getLongVersionCode(); // SDK 28 only
        }
        return MapUtils.mapOf(
                new CidrRoute("ok", true),
                new CidrRoute("package", packageInfo.packageName),
                new CidrRoute("versionCode", versionCode),
                new CidrRoute("certs", certs));
    }

    /** Hands a downloaded APK to the system package installer via a content URI. */
    public static void installApk(Context context, String path) {
        // A content URI is used, and FLAG_GRANT_READ_URI_PERMISSION lets the installer read it.
        final Uri uri = FileProviders.getUriForFile(context,
                context.getPackageName() + ".gbupdate", new File(path));
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }

    /**
     * Handles one channel call, replying via {@code result} (success, error or not implemented).
     */
    public static final void handleChannelCall(Context context, MethodCall call,
            MethodResult result) {
        String method = call.method;
        // Each branch replies exactly once, and any exception becomes a single error reply below.
        try {
            String path;
            Object pathArgument;
            switch (method) {
                case "canInstall":
                    boolean canInstall;
                    // canRequestPackageInstalls exists only from API 26; earlier platforms report
                    // true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        canInstall = context.getPackageManager().canRequestPackageInstalls();
                    } else {
                        canInstall = true;
                    }
                    result.success(canInstall);
                    break;
                case "info":
                    List<String> certs;
                    try {
                        PackageManager pm = context.getPackageManager();
                        String packageName = context.getPackageName();
                        int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                                ? PackageManager.GET_SIGNING_CERTIFICATES
                                : PackageManager.GET_SIGNATURES;
                        certs = getSignatureHashes(pm.getPackageInfo(packageName, flags));
                    } catch (Exception ex) {
                        AppLog.logError("GbApkUpdate: own signature unavailable", ex);
                        certs = Lists.emptyList;
                    }
                    result.success(MapUtils.mapOf(
                            new CidrRoute("channel", "play"),
                            new CidrRoute("expectedCert",
                                    "efa4ef24984cf113f1d4fe7c4cb563b2dd95aa97c0ffd5df56d2c3582dd1ecd8"),
                            new CidrRoute("installedCerts", certs)));
                    break;
                case "inspectApk":
                    pathArgument = call.argument("path");
                    // A missing path is reported through the error reply, and a non-String path
                    // fails the cast the same way.
                    if (pathArgument == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    path = (String) pathArgument;
                    result.success(inspectApkSignatures(context, path));
                    break;
                case "install":
                    pathArgument = call.argument("path");
                    if (pathArgument == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    path = (String) pathArgument;
                    installApk(context, path);
                    result.success(true);
                    break;
                case "openInstallSettings":
                    boolean opened;
                    // The unknown-sources settings screen exists only from API 26; earlier
                    // platforms reply false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        final String packageName = context.getPackageName();
                        Uri data = Uri.parse("package:" + packageName);
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, data)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        opened = true;
                    } else {
                        opened = false;
                    }
                    result.success(opened);
                    break;
                default:
                    result.notImplemented();
            }
        } catch (Exception e) {
            AppLog.logError("GbApkUpdate: " + method + " failed", e);
            // The error code is always "apk_update", and the message may be null.
            result.error("apk_update", e.getMessage(), null);
        }
    }

    /**
     * Sets the semantic action on a notification action builder.
     */
    public static void setActionSemantic(Notification.Action.Builder builder, int action) {
        // setSemanticAction exists only from API 28.
        builder.setSemanticAction(action);
    }

    /**
     * Converts a {@link PersonData} to a framework {@link Person}.
     */
    public static Person toPerson(PersonData personData) {
        Person.Builder builder = new Person.Builder()
                .setName(personData.name);
        Icon icon = null;
        if (personData.icon != null) {
            icon = BaseHelper.toIcon(personData.icon, null);
        }
        return builder
                .setIcon(icon)
                .setUri(personData.uri)
                .setKey(personData.key)
                .setBot(personData.bot)
                .setImportant(personData.important)
                .build();
    }

}
