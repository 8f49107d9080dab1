/*
 * A successful reply is dropped without a trace. For a failure, the warning includes the
 * Throwable's text through string concatenation.
 */
package unnamed;

/** The Dart side's answer to a message that expects none: a failure is logged. */
public final class ReplyLambda implements ReplyCallback {
    public final int kind;

    public ReplyLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public void reply(ResultBox result) {
        if (result.isFailure()) AppLog.warn("Dart side answered with an error: " + result.value);
    }
}
