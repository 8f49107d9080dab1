/*
 * One callback class serves two owners, chosen by kind at construction: kind 0 treats owner as
 * AppHostApi, and any other kind treats it as OneVpnService. For the bridge, every network that
 * becomes available or is lost updates its map of live networks and recomputes the network type.
 * For the service, only a change of the tracked underlying network matters, and each such change
 * calls setCoreDns(null).
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import pro.zenravik.app.vpn.OneVpnService;

/**
 * Kind 0: keeps the bridge's tracked networks and network type current. Kind 1: keeps the VPN
 * service's underlying network and gives the core its DNS when that network changes.
 */
public final class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final int kind;
    public final Object owner;

    public DefaultNetworkCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAvailable(Network network) {
        if (kind == 0) {
            AppHostApi bridge = (AppHostApi) owner;
            bridge.activeNetworks.put(network, network);
            // The type is recomputed from scratch after every change rather than updated step by
            // step.
            bridge.networkType = bridge.activeNetworkType();
        } else {
            OneVpnService service = (OneVpnService) owner;
            // A repeated callback for the same network does nothing, so the core is not reset when
            // nothing changed.
            if (!network.equals(service.underlyingNetwork)) {
                service.underlyingNetwork = network;
                service.setCoreDns(null);
            }
        }
    }

    @Override
    public void onLost(Network network) {
        if (kind == 0) {
            AppHostApi bridge = (AppHostApi) owner;
            bridge.activeNetworks.remove(network);
            bridge.networkType = bridge.activeNetworkType();
        } else {
            OneVpnService service = (OneVpnService) owner;
            // Losing any other network, for example a secondary one, leaves the tracked network in
            // place.
            if (network.equals(service.underlyingNetwork)) {
                service.underlyingNetwork = null;
                service.setCoreDns(null);
            }
        }
    }
}
