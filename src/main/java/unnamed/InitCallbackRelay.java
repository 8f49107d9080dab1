/*
 * Relays a finished metadata load to a FontMetadataLoader. Under the loader's write lock it sets
 * the state and takes the waiting callbacks, then posts their notification to the main handler.
 */
package unnamed;

import java.util.ArrayList;

/** Connects a metadata load to its FontMetadataLoader. */
public final class InitCallbackRelay {
    public final FontMetadataLoader owner;

    public InitCallbackRelay(FontMetadataLoader owner) {
        this.owner = owner;
    }

    /** Marks the loader loaded (state 1) and tells the callbacks added so far, on the main thread. */
    public void onLoaded(Object metadata) {
        FontMetadataLoader loader = owner;
        ArrayList<LoaderCallback> callbacks = new ArrayList<>();
        loader.lock.writeLock().lock();
        try {
            loader.loadState = 1;
            // Copying and clearing under the lock means exactly one notification takes each
            // waiting callback, and the callbacks run later without the lock held.
            callbacks.addAll(loader.initCallbacks);
            loader.initCallbacks.clear();
        } finally {
            loader.lock.writeLock().unlock();
        }
        loader.mainHandler.post(new DispatchRunnable(callbacks, 1, null));
    }
}
