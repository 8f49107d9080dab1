/*
 * A single method that takes a block to run; when it runs and on which thread is up to the
 * implementation.
 */
package unnamed;

public interface Dispatcher {
    void dispatch(Runnable block);
}
