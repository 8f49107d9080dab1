/*
 * Posts each block to the main looper's queue, so it runs later on the main thread, even when
 * dispatch is called from the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public final class DispatcherContext implements Dispatcher {
    public static final DispatcherContext INSTANCE = new DispatcherContext();

    @Override
    public void dispatch(Runnable block) {
        new Handler(Looper.getMainLooper()).post(block);
    }
}
