package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class FontMetadataLoader {

    /**
     * The lock to modify the instance.
     */
    public static final Object instanceLock = new Object();

    /**
     * Instance of the Loader.
     */
    public static volatile FontMetadataLoader instance;

    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public final CallbackList initCallbacks;

    public final InitCallbackRelay initCallbackRelay;

    /**
     * The metadata source to load font metadata.
     */
    public final MetadataLoader loader;

    /**
     * The metadata loading strategy: 0 loads on creation, 1 loads on {@link #load()}.
     */
    public final int loadStrategy;

    // Main thread handler.
    public final Handler mainHandler;

    /**
     * 0 while loading, 2 after a failure, 3 before loading starts.
     *
     * @GuardedBy lock
     */
    public volatile int loadState = 3;

    /**
     * The state is set under the write lock, but loading starts outside it.
     */
    public FontMetadataLoader(LoaderConfig config) {
        loader = config.loader;
        loadStrategy = config.loadStrategy;
        mainHandler = new Handler(Looper.getMainLooper());
        initCallbacks = new CallbackList(0);
        initCallbackRelay = new InitCallbackRelay(this);
        lock.writeLock().lock();
        try {
            // Strategy 0 starts loading immediately, while any other strategy waits for load().
            if (loadStrategy == 0) {
                loadState = 0;
            }
        } finally {
            lock.writeLock().unlock();
        }

        if (getLoadState() == 0) {
            try {
                loader.load(new LoaderCallback(initCallbackRelay));
            } catch (Throwable throwable) {
                // A loader that throws synchronously is treated the same as a reported failure.
                dispatchFailure(throwable);
            }
        }
    }

    public final int getLoadState() {
        lock.readLock().lock();
        try {
            return loadState;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Triggers metadata loading; only allowed with the manual strategy.
     */
    public final void load() {
        final boolean isManualStrategy = loadStrategy == 1;

        if (isManualStrategy) {
            // State 1 returns early without taking the lock.
            if (getLoadState() == 1) {
                return;
            }

            // The state is checked again under the write lock, so two concurrent calls cannot both
            // start a load.
            lock.writeLock().lock();
            try {
                if (loadState == 0) {
                    return;
                }
                // A previous failure (state 2) does not block this, so load() retries.
                loadState = 0;
            } finally {
                lock.writeLock().unlock();
            }

            InitCallbackRelay relay = initCallbackRelay;
            // The relay's owner is this loader, because the constructor passes this.
            FontMetadataLoader owner = relay.owner;
            try {
                owner.loader.load(new LoaderCallback(relay));
            } catch (Throwable throwable) {
                owner.dispatchFailure(throwable);
            }
        } else {
            // With any strategy other than 1, load() only warns.
            UserMessages.warn("Set metadataLoadStrategy to LOAD_STRATEGY_MANUAL to execute manual loading");
        }
    }

    /**
     * Called when metadata loading fails.
     *
     * <p>This method can be called from any thread, and will propagate the failure to all the
     * init callbacks added so far.</p>
     *
     * @param throwable cause of the failure
     */
    public final void dispatchFailure(final Throwable throwable) {
        // The callbacks are copied and cleared under the lock, so each is notified of a failure at
        // most once, and outside the lock.
        final ArrayList callbacks = new ArrayList<>();
        lock.writeLock().lock();
        try {
            loadState = 2;
            callbacks.addAll(initCallbacks);
            initCallbacks.clear();
        } finally {
            lock.writeLock().unlock();
        }

        // Once there is a failure, inform all the add initCallbacks added until now
        mainHandler.post(new DispatchRunnable(callbacks, loadState, throwable));
    }


}
