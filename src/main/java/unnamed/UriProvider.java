/*
 * Exposes FileProviders' getUriForFile as a static uriForFile, passing context, authority and file
 * straight through and returning the Uri unchanged.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import java.io.File;

/** Another name of {@link FileProviders}, declared under share_plus' authority. */
public final class UriProvider extends FileProviders {
    public static Uri uriForFile(Context context, String authority, File file) {
        return getUriForFile(context, authority, file);
    }
}
