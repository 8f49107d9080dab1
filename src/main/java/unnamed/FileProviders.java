package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's own files read-only under content://authority/files/... and /cache/..., for
 * the URIs that getUriForFile gives.
 */
public class FileProviders extends ContentProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            // Canonicalizing resolves symlinks and ".." first, so a file reached through a link is
            // matched by where it really lives.
            String path = file.getCanonicalPath();
            for (String root : new String[]{"files", "cache"}) {
                String rootPath = root(context, root).getCanonicalPath();
                // The trailing slash stops a sibling such as files2 from matching files, and it
                // means the root directory itself never matches.
                if (path.startsWith(rootPath + "/")) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .appendPath(root).appendEncodedPath(Uri.encode(path.substring(rootPath.length() + 1), "/")).build();
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    private static File root(Context context, String name) {
        // Any name other than "files", including an unknown one, maps to the cache directory.
        return "files".equals(name) ? context.getFilesDir() : context.getCacheDir();
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        if (uri.getPathSegments().size() < 2) throw new FileNotFoundException(uri.toString());
        try {
            File root = root(getContext(), uri.getPathSegments().get(0)).getCanonicalFile();
            // Cuts off the leading slash, the root name and the slash after it; for example,
            // /files/logs/a.txt leaves logs/a.txt.
            File file = new File(root, uri.getPath().substring(uri.getPathSegments().get(0).length() + 2)).getCanonicalFile();
            // This check runs after canonicalizing, so ".." segments or links that lead out of the
            // root throw SecurityException instead of being opened.
            if (!file.getPath().startsWith(root.getPath() + "/")) throw new SecurityException("outside of its root: " + uri);
            return file;
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file is always opened read-only, whatever mode the caller asked for.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            File file = fileFor(uri);
            // Only the name and size columns are returned, whatever projection was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        } catch (FileNotFoundException e) {
            // A URI that cannot be resolved gives a null cursor instead of an exception.
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // apk is answered before the platform map is consulted, with the package-archive type.
        if ("apk".equals(extension)) return "application/vnd.android.package-archive";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // An unknown extension falls back to a generic binary type.
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
