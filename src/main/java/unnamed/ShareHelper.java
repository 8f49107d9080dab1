/*
 * Holds what share handling needs. The provider authority and the pending-intent flags come from
 * lambdas handed to LazyValue, not from values computed in the constructor.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.io.File;

/** What a share needs: its context and activity, the cache folder and the file provider. */
public final class ShareHelper {
    public final Context context;
    public final HostActivity activity;
    public final LazyValue providerAuthority;
    public final LazyValue pendingIntentFlags;

    public ShareHelper(Context context, HostActivity activity) {
        this.context = context;
        this.activity = activity;
        // Derived from the package name, e.g. package a.b gives a.b.flutter.share_provider.
        this.providerAuthority = new LazyValue(() -> context.getPackageName() + ".flutter.share_provider");
        // The chooser fills in the chosen target, so the intent must stay mutable where that exists.
        this.pendingIntentFlags = new LazyValue(() -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
    }

    public File shareCacheFolder() {
        // Builds the path only; creating the File object does not create the folder on disk.
        return new File(context.getCacheDir(), "share_plus");
    }

    /** "image/png" gives "image"; a type without a slash gives "*". */
    public static String mimeTypeCategory(String mimeType) {
        int slash = mimeType.indexOf('/');
        // A leading slash gives an empty category, e.g. "/png" gives "", and a null input throws.
        return slash < 0 ? "*" : mimeType.substring(0, slash);
    }
}
