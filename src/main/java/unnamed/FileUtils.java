/*
 * Small helpers: whole-file UTF-8 reads and writes, passing a scope through and cancelling it,
 * refreshing the widget, and wrapping a billing outcome in a ResultBox.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import pro.zenravik.app.widget.GbVpnWidgetProvider;

public abstract class FileUtils {
    public static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static ArrayList<String> readLines(File file) throws IOException {
        return new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
    }

    public static void writeText(File file, String text) throws IOException {
        // Creates the file or truncates it, so any old contents are replaced.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static ServiceScope createScope(ServiceScope context) {
        return context;
    }

    public static void cancelScope(ServiceScope scope) {
        // Only sets the flag: blocks that are already running finish, while queued ones see the
        // flag in launch and are skipped.
        scope.job.cancelled = true;
    }

    public static void refreshWidgets(Context context) {
        // Redraws every placed status widget from the current VPN state.
        GbVpnWidgetProvider.update(context);
    }

    public static ResultBox wrap(BillingOutcome outcome) {
        return new ResultBox(outcome);
    }
}
