/*
 * Holds the callback that later receives this billing call's ResultBox.
 */
package unnamed;

/** A billing call that waits for its result. */
public final class PendingBillingCall {
    public final ReplyCallback callback;

    public PendingBillingCall(ReplyCallback callback) {
        this.callback = callback;
    }
}
