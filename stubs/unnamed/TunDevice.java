package unnamed;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TUN device: a Robolectric shadow of VpnService.Builder. It keeps the
 * addresses, routes, DNS servers, apps and MTU it was given, and establish() answers a real
 * descriptor (one end of a pipe), or null while the app lacks VPN consent. The last established
 * builder is kept in {@link #last}.
 */
@Implements(VpnService.Builder.class)
public class TunDevice {
    public static volatile TunDevice last;

    @RealObject
    private VpnService.Builder builder;

    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> allowedApps = new ArrayList<>();
    public final List<String> disallowedApps = new ArrayList<>();
    public int mtu;
    public String session;
    public ParcelFileDescriptor descriptor;

    /**
     * Unlike VpnService.Builder, this checks no address or prefix length, so bad values never
     * throw IllegalArgumentException.
     */
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return builder;
    }

    /**
     * Mixing allowed and disallowed apps, or naming an uninstalled package, is accepted here,
     * while Android throws for both.
     */
    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) {
        allowedApps.add(packageName);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        disallowedApps.add(packageName);
        return builder;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        this.mtu = mtu;
        return builder;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return builder;
    }

    @Implementation
    protected VpnService.Builder setMetered(boolean metered) {
        // The metered flag is dropped here, unlike Android, which keeps it for the tunnel.
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // As on a device, an app without VPN consent gets no tunnel.
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) {
            return null;
        }
        descriptor = ParcelFileDescriptor.createPipe()[0];
        last = this;
        return descriptor;
    }
}
