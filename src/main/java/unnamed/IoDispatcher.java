/*
 * Runs each dispatched block on one shared cached pool, which reuses idle threads and starts new
 * ones on demand. Its threads are daemons named zenravik-io, so they do not keep the JVM from
 * exiting.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs blocking work on a pool of daemon threads. */
public final class IoDispatcher implements Dispatcher {
    public static final IoDispatcher INSTANCE = new IoDispatcher();

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "zenravik-io");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void dispatch(Runnable block) {
        executor.execute(block);
    }
}
