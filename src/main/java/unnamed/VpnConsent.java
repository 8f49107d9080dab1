/*
 * Holds a VPN permission answer as three fields and converts it to and from a positional list.
 * toList writes source, state and message in that order, and fromList reads indices 0, 1 and 2, so
 * both sides must keep the same order.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/** The VPN permission as the Dart side sees it: its provider, state and an optional reason. */
public class VpnConsent {
    public final VpnProvider source;
    public final ConsentState state;
    public final String message;

    public VpnConsent(VpnProvider source, ConsentState state, String message) {
        this.source = source;
        this.state = state;
        this.message = message;
    }

    public List<Object> toList() {
        return Arrays.asList(source, state, message);
    }

    /**
     * The indices are read with casts, so a list shorter than three throws
     * IndexOutOfBoundsException and a wrongly typed element throws ClassCastException.
     */
    public static VpnConsent fromList(List<?> list) {
        return new VpnConsent((VpnProvider) list.get(0), (ConsentState) list.get(1), (String) list.get(2));
    }

    @Override
    public String toString() {
        return "VpnConsent(source=" + source + ", state=" + state + ", message=" + message + ")";
    }
}
