/*
 * Forwards the outcome of a load to the relay's loader.
 */
package unnamed;

/**
 * Told once whether font metadata loaded. Given to a MetadataLoader, it passes the outcome on to
 * its relay's loader; added to a loader's initCallbacks, it is the caller's own callback.
 */
public class LoaderCallback {
    public final InitCallbackRelay relay;

    public LoaderCallback(InitCallbackRelay relay) {
        this.relay = relay;
    }

    public void onLoaded(Object metadata) {
        relay.onLoaded(metadata);
    }

    public void onFailed(Throwable throwable) {
        // A failure bypasses the relay and goes straight to the owning loader.
        relay.owner.dispatchFailure(throwable);
    }
}
