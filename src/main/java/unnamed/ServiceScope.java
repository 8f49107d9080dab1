/*
 * Bundles a dispatcher and a parent job as a task scope, both fixed once constructed.
 */
package unnamed;

public final class ServiceScope implements TaskScope {
    public final Dispatcher dispatcher;
    public final ParentJob job;

    public ServiceScope(Dispatcher dispatcher, ParentJob job) {
        this.dispatcher = dispatcher;
        this.job = job;
    }
}
