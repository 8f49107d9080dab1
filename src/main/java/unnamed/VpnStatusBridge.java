/*
 * Both fields are volatile, so a write on one thread is seen by reads on other threads without
 * locking.
 */
package unnamed;

/** The status side of the bridge: where vpnStatusChanged goes, and what was sent last. */
public abstract class VpnStatusBridge {
    public volatile BridgeFlutterApi flutterApi;
    public volatile VpnStatus lastStatus;
}
