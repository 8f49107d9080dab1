/*
 * Installed as a thread's uncaught-exception handler, it writes the crash to a file first and then
 * passes it on, so any earlier handler still runs.
 */
package unnamed;

import android.util.Log;

import java.io.File;

/** Writes an uncaught throwable's stack trace to its file, then hands it to the previous handler. */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final File file;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(File file, Thread.UncaughtExceptionHandler previous) {
        this.file = file;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            File parent = file.getParentFile();
            // Creates any missing directories; if that fails, the failure shows up as the write
            // throwing.
            if (parent != null) parent.mkdirs();
            // Files.write replaces the file's contents, so only the latest crash is kept.
            FileUtils.writeText(file, "thread " + thread.getName() + "\n" + Log.getStackTraceString(error));
        } catch (Exception e) {
            // Only Exception is caught, so a failed write does not stop the crash from reaching
            // the previous handler.
            AppLog.error("CrashHandler: crash not written: " + e.getMessage());
        }
        // Called after the write attempt whether or not it worked, so the previous handler still
        // sees every crash.
        if (previous != null) previous.uncaughtException(thread, error);
    }
}
