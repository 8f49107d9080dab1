/*
 * Holds two values fixed at construction and a volatile owner reference that any thread may set or
 * clear, with the change seen by the others.
 */
package unnamed;

import pro.zenravik.app.vpn.OneVpnService;

/** What the core is given with its DNS: the service that owns the tunnel, while one does. */
public final class DnsBridge {
    public final int kind;
    public final boolean flag;
    public volatile OneVpnService owner;

    public DnsBridge(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
