/*
 * Wraps a String array as a fixed-size List backed by the array itself, so a write through either
 * one shows in the other.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public abstract class ArrayHelpers {
    public static List asList(String[] values) {
        return Arrays.asList(values);
    }
}
