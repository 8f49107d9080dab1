/*
 * Small runtime checks: null-safe equality, plus exceptions with fixed messages for a property
 * read before it was set or a null passed for a non-null parameter.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class Checks {
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static void throwUninitialized(String propertyName) {
        throw new IllegalStateException("lateinit property " + propertyName + " has not been initialized");
    }

    public static void throwParameterIsNull(String parameterName) {
        throw new NullPointerException("Parameter specified as non-null is null: " + parameterName);
    }

    public static List listOfOne(Object element) {
        // The list is immutable and always has size 1, even when the element is null.
        return Collections.singletonList(element);
    }
}
