/*
 * Base for coroutine bodies: invoke binds the body through create, then runs invokeSuspend once
 * with Unit as its input.
 */
package unnamed;

/** A coroutine body: create binds it to its receiver, invokeSuspend runs it. */
public abstract class CoroutineLambda implements ContinuationHandle {
    public final int arity;
    public final ContinuationHandle completion;

    protected CoroutineLambda(int arity, ContinuationHandle completion) {
        this.arity = arity;
        this.completion = completion;
    }

    public ContinuationHandle create(ContinuationHandle completion, Object value) {
        // By default create returns this same object, so the receiver and the new completion are
        // not stored unless a subclass overrides create.
        return this;
    }

    public Object invoke(Object receiver, Object completion) {
        // The arguments reach create in swapped order: the completion first, then the receiver.
        return ((CoroutineLambda) create((ContinuationHandle) completion, receiver)).invokeSuspend(UnitValue.INSTANCE);
    }

    public abstract Object invokeSuspend(Object result);
}
