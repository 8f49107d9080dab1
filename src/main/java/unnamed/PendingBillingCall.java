package unnamed;

/** A billing call that waits for its result. */
public final class PendingBillingCall {
    public final Object callback;

    public PendingBillingCall(ReplyCallback callback) {
        this.callback = callback;
    }
}
