/*
 * By default a handle only logs a failed outcome and drops a successful one.
 */
package unnamed;

/** Where a coroutine body's outcome goes when it ends. */
public interface ContinuationHandle {
    default void resumeWith(ResultBox result) {
        if (result.isFailure()) AppLog.error("coroutine failed: " + result.value);
    }
}
