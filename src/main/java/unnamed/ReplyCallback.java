/*
 * resumeWith forwards to reply, so any ReplyCallback can also serve as a continuation.
 */
package unnamed;

/** Receives the result of an asynchronous call once. */
public interface ReplyCallback extends ContinuationHandle {
    void reply(ResultBox result);

    @Override
    default void resumeWith(ResultBox result) {
        reply(result);
    }
}
