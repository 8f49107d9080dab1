/*
 * Delivers one load result to every waiting callback, in list order, on whatever thread runs it.
 */
package unnamed;

import java.util.List;

/** Tells each callback the outcome: loaded for state 1, else failed. */
public final class DispatchRunnable implements Runnable {
    public final List<LoaderCallback> callbacks;
    public final int loadState;
    public final Throwable throwable;

    public DispatchRunnable(List<LoaderCallback> callbacks, int loadState, Throwable throwable) {
        this.callbacks = callbacks;
        this.loadState = loadState;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        for (LoaderCallback callback : callbacks) {
            if (loadState == 1) {
                // A successful load passes null, so callbacks get only the signal and no value.
                callback.onLoaded(null);
            } else {
                // Any state other than 1, for example 0 or 2, counts as a failure, and every
                // callback gets the same throwable.
                callback.onFailed(throwable);
            }
        }
    }
}
