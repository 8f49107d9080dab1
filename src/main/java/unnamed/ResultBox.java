/*
 * Failure is decided by type alone: a Throwable value always counts as failure, and a null value
 * counts as success.
 */
package unnamed;

/** The outcome of a call: a value, or the Throwable it failed with. */
public final class ResultBox {
    public final Object value;

    public ResultBox(Object value) {
        this.value = value;
    }

    public boolean isFailure() {
        return value instanceof Throwable;
    }
}
