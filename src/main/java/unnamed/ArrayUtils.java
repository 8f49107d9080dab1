/*
 * Joins a byte array into one string by boxing each byte and handing the list to
 * CollectionUtils.joinToString, with no prefix or postfix.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayUtils {
    public static String joinToString(byte[] bytes, String separator, Transform transform, int defaults) {
        List<Object> elements = new ArrayList<>(bytes.length);
        for (byte b : bytes) elements.add(b);
        // For example, with ElementFormatter and the separator ":", the bytes {1, -1} give
        // "01:ff".
        return CollectionUtils.joinToString(elements, separator, null, null, transform, defaults);
    }
}
