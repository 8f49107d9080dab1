/*
 * Takes the tunnel's file descriptor and the core request prepared for one start attempt, merges
 * them and runs the result through LibXray.invoke. It then decodes the JSON reply into a
 * LibXrayInvokeResponse and, if the reply succeeded and the attempt is still current, updates the
 * service's shared flags and network following. The returned value is always UnitValue.INSTANCE;
 * failures travel through reportStartError, not through the return value.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.ParcelFileDescriptor;

import libXray.LibXray;

import pro.zenravik.app.vpn.OneVpnService;

/**
 * Runs the core on the tunnel. For its own start generation only, a running core marks the
 * service running, announces it and starts following the underlying network; a failure goes to
 * reportStartError.
 */
public final class TunnelLoop extends CoroutineLambda {
    public final OneVpnService service;
    public final int generation;
    public final ParcelFileDescriptor tunInterface;
    public final String coreRequest;
    public final String dnsCandidate;
    public final boolean announce;

    public TunnelLoop(OneVpnService service, int generation, ParcelFileDescriptor tunInterface, String coreRequest,
                      String dnsCandidate, boolean announce, ContinuationHandle completion) {
        super(2, completion);
        this.service = service;
        this.generation = generation;
        this.tunInterface = tunInterface;
        this.coreRequest = coreRequest;
        this.dnsCandidate = dnsCandidate;
        this.announce = announce;
    }

    @Override
    public Object invokeSuspend(Object result) {
        try {
            // A null result is turned into an exception so that it reaches reportStartError like
            // any other failure.
            String request = OneVpnService.injectTunFd(tunInterface.getFd(), coreRequest, service.tunDns);
            if (request == null) throw new IllegalArgumentException("invalid Xray run request");
            LibXrayInvokeResponse response = (LibXrayInvokeResponse) AppJson.INSTANCE.decodeFromString(
                    LibXrayInvokeResponseSerializer.INSTANCE, LibXray.invoke(request));
            if (!response.success) throw new IllegalStateException("Xray run failed: " + response.error);
            // A mismatch with the service's current startGeneration means this result belongs to
            // an older attempt, so it changes none of the service's state.
            if (generation != service.startGeneration.get()) {
                AppLog.debug("OneVpnService: core started for stale generation=" + generation);
                return UnitValue.INSTANCE;
            }
            service.coreStarted = true;
            service.running = true;
            if (announce) service.announceStatus(true);
            ConnectivityManager cm = service.getSystemService(ConnectivityManager.class);
            // Registered only once; a callback already stored by an earlier start is kept.
            if (cm != null && service.networkCallback == null) {
                DefaultNetworkCallback callback = new DefaultNetworkCallback(1, service);
                // NOT_VPN limits the request to non-VPN networks, so the callback follows the
                // underlying network, not this tunnel.
                cm.registerNetworkCallback(new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                        .build(), callback);
                service.networkCallback = callback;
            }
        } catch (Exception e) {
            // Any exception from the steps above, including a failed or unreadable core reply, is
            // reported with this attempt's generation.
            service.reportStartError("OneVpnService: core start failed", e, generation);
        }
        return UnitValue.INSTANCE;
    }
}
