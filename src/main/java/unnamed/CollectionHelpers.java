/*
 * Copies elements one by one, so duplicates are kept unless the destination rejects them, and
 * returns the destination so calls can be chained.
 */
package unnamed;

import java.util.Collection;

public abstract class CollectionHelpers {
    /** Adds every element of the source to the destination. */
    public static Collection addAll(Iterable source, Collection destination) {
        for (Object element : source) destination.add(element);
        return destination;
    }
}
