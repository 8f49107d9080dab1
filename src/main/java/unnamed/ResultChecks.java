/*
 * A failed ResultBox's Throwable becomes the cause of an IllegalStateException. Any other value,
 * and any successful box, passes silently.
 */
package unnamed;

public abstract class ResultChecks {
    /** Rethrows the failure a coroutine was resumed with. */
    public static void throwOnFailure(Object result) {
        if (result instanceof ResultBox && ((ResultBox) result).isFailure()) {
            throw new IllegalStateException((Throwable) ((ResultBox) result).value);
        }
    }
}
