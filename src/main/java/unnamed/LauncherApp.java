/*
 * Carries an app's label and package name across the channel as a two-element list.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/** An installed app with a launcher entry. */
public final class LauncherApp {
    public final String label;
    public final String packageName;

    public LauncherApp(String label, String packageName) {
        this.label = label;
        this.packageName = packageName;
    }

    public List<Object> toList() {
        // The order is label, then package name; fromList reads the same positions, and
        // MessageCodecs tags these lists with 131.
        return Arrays.asList(label, packageName);
    }

    public static LauncherApp fromList(List<?> list) {
        return new LauncherApp((String) list.get(0), (String) list.get(1));
    }

    @Override
    public String toString() {
        return "LauncherApp(label=" + label + ", packageName=" + packageName + ")";
    }
}
