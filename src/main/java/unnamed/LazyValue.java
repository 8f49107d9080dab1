/*
 * getValue is synchronized, so concurrent first calls run the initializer once.
 */
package unnamed;

import java.util.function.Supplier;

/** A value computed on first use and kept. */
public final class LazyValue {
    private Supplier initializer;
    private Object value;

    public LazyValue(Supplier initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        if (initializer != null) {
            value = initializer.get();
            // Dropping the initializer marks the value ready, even a null one.
            initializer = null;
        }
        return value;
    }
}
