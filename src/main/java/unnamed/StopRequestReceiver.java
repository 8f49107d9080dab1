/*
 * One receiver class serves three owners, chosen by kind. Each owner is cast to the type its kind
 * expects, so a mismatched pair fails with ClassCastException on the first broadcast.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pro.zenravik.app.MainActivity;
import pro.zenravik.app.tile.OneQuickSettingsTileService;
import pro.zenravik.app.vpn.OneVpnService;

/**
 * Kind 0: a VPN_STATUS broadcast goes to the activity's bridge. Kind 1: it refreshes the tile.
 * Kind 2: a stop request stops the VPN service.
 */
public final class StopRequestReceiver extends BroadcastReceiver {
    public final Object owner;
    public final int kind;

    public StopRequestReceiver(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This is read for every kind and defaults to false when the extra is missing; kind 2
        // ignores it.
        boolean running = intent.getBooleanExtra("running", false);
        switch (kind) {
            case 0:
                ((MainActivity) owner).bridge.onVpnStatusChanged(running);
                break;
            case 1:
                ((OneQuickSettingsTileService) owner).refreshTile(running);
                break;
            // Every kind other than 0 and 1 ends up here.
            default:
                AppLog.debug("OneVpnService: stop requested");
                ((OneVpnService) owner).shutdownService();
        }
    }
}
