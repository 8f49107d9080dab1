/*
 * Compares two launcher apps by label alone, ignoring case, so sorting with it gives alphabetical
 * order. Labels that differ only in case compare equal, and a null label throws.
 */
package unnamed;

import java.util.Comparator;

/** Orders launcher apps by label, ignoring case. */
public final class ComparatorLambda implements Comparator<LauncherApp> {
    public final int kind;

    public ComparatorLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(LauncherApp first, LauncherApp second) {
        return first.label.compareToIgnoreCase(second.label);
    }
}
