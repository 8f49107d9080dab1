/*
 * Size of a Collection, or the fallback for any other iterable, which is never walked.
 */
package unnamed;

import java.util.Collection;

public abstract class IterableHelpers {
    public static int sizeOrDefault(Iterable iterable, int fallback) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : fallback;
    }
}
