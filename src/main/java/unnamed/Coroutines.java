/*
 * Builds scopes from a dispatcher and a job, and launches coroutine bodies on them.
 */
package unnamed;

public abstract class Coroutines {
    public static ServiceScope plus(Dispatcher dispatcher, ParentJob job) {
        return new ServiceScope(dispatcher, job);
    }

    /**
     * Runs the body on the scope's dispatcher unless the scope is cancelled by then. A body that
     * throws hands the failure to its completion.
     */
    public static void launch(ServiceScope scope, CoroutineLambda block) {
        scope.dispatcher.dispatch(() -> {
            // The cancel flag is checked when the block runs, not when it is queued, so a cancel
            // that comes in between still skips the block.
            if (scope.job.cancelled) return;
            try {
                block.invoke(scope, block.completion);
            } catch (Throwable t) {
                (block.completion != null ? block.completion : block).resumeWith(new ResultBox(t));
            }
        });
    }
}
