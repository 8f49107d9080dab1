/*
 * A cancellation flag, declared volatile so that a cancel made on one thread is seen by the
 * others.
 */
package unnamed;

/** A job: once cancelled, work launched under it that has not started is dropped. */
public class ParentJob {
    public volatile boolean cancelled;
}
