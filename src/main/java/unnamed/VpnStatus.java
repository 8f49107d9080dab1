/*
 * Holds one running flag and converts it to and from a one-element list. fromList unboxes index 0,
 * so a null or missing element throws.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/** What vpnStatusChanged tells the Dart side. */
public final class VpnStatus {
    public final boolean running;

    public VpnStatus(boolean running) {
        this.running = running;
    }

    public List<Object> toList() {
        return Arrays.asList(running);
    }

    public static VpnStatus fromList(List<?> list) {
        return new VpnStatus((Boolean) list.get(0));
    }

    @Override
    public String toString() {
        return "VpnStatus(running=" + running + ")";
    }
}
