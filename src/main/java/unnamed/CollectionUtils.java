/*
 * Builds the joined string in a single pass over one StringBuilder.
 */
package unnamed;

public abstract class CollectionUtils {
    /** Joins the elements, each through the transform when one is given; a null prefix or postfix is empty. */
    public static String joinToString(Iterable elements, CharSequence separator, CharSequence prefix,
                                      CharSequence postfix, Transform transform, int defaults) {
        StringBuilder out = new StringBuilder(prefix != null ? prefix : "");
        // The first flag puts the separator only between elements, so [a, b, c] with ", " gives
        // "a, b, c", and an empty input gives just the prefix followed by the postfix.
        boolean first = true;
        for (Object element : elements) {
            if (!first) out.append(separator);
            first = false;
            // Without a transform each element goes through String.valueOf, so a null element
            // prints as "null".
            out.append(transform != null ? transform.transform(element) : String.valueOf(element));
        }
        return out.append(postfix != null ? postfix : "").toString();
    }
}
