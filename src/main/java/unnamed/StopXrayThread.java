/*
 * Marks the thread as a daemon in the constructor, which has to happen before start.
 */
package unnamed;

/** A daemon thread, so a hung core stop never keeps the process alive. */
public final class StopXrayThread extends Thread {
    public StopXrayThread(Runnable task) {
        super(task);
        setDaemon(true);
    }
}
