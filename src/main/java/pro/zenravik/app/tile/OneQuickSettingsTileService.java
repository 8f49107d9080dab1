/*
 * Runs a Quick Settings tile that shows the VPN state and toggles it. The state comes from
 * VpnMarkers. onStartListening registers a receiver for the status broadcast and redraws the tile,
 * and onStopListening removes it. A click stops a running VPN, opens the app when the current
 * state is not the first one, or otherwise requests a start; in the stop and start cases the tile
 * first shows a transitional unavailable state.
 */
package pro.zenravik.app.tile;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import pro.zenravik.app.MainActivity;
import pro.zenravik.app.R;

import unnamed.NotificationTextFactory;
import unnamed.NotificationTextLoader;
import unnamed.ReceiverCompat;
import unnamed.StopRequestReceiver;
import unnamed.VpnMarkers;

public final class OneQuickSettingsTileService extends TileService {
    public StopRequestReceiver statusReceiver;

    // Shows the connection state on the tile.
    public final void refreshTile(boolean running) {
        // The permission check matters only when the VPN is not running; it chooses between the
        // disconnected text and the text asking to open the app.
        boolean permitted = VpnMarkers.isPermitted(this);
        int state = running ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;
        String subtitle;
        if (running) {
            // Falls back to the generic connected text when either the loader or its text is null.
            NotificationTextFactory factory = NotificationTextLoader.load(this);
            String statusText = factory != null ? factory.text() : null;
            subtitle = statusText != null ? statusText : getString(R.string.quick_settings_tile_status_connected);
        } else {
            subtitle = permitted
                    ? getString(R.string.quick_settings_tile_status_disconnected)
                    : getString(R.string.quick_settings_tile_status_open_app);
        }
        // The icon shows the action the next click offers: pause while running, play otherwise.
        updateTile(subtitle, state, running ? R.drawable.pause_light : R.drawable.play_light);
    }

    public final void updateTile(String subtitle, int state, int iconResId) {
        Tile tile = getQsTile();
        // Returns silently while the system has no tile bound to this service.
        if (tile == null) {
            return;
        }
        tile.setLabel(getString(R.string.quick_settings_tile_label));
        // Tile subtitles exist only from API 29 on; older versions show only the label, state and
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tile.setSubtitle(subtitle);
        }
        tile.setState(state);
        tile.setIcon(Icon.createWithResource(this, iconResId));
        tile.updateTile();
    }

    @Override
    public final void onClick() {
        super.onClick();
        // The tile is marked unavailable with a disconnecting text until a status broadcast
        // redraws it. The stop reason is recorded before the stop is requested.
        if (VpnMarkers.isVpnRunning(this)) {
            updateTile(getString(R.string.quick_settings_tile_status_disconnecting), Tile.STATE_UNAVAILABLE, R.drawable.pause_light);
            VpnMarkers.recordStop(this, "stopped by user from the quick settings tile");
            VpnMarkers.requestStop(this);
            return;
        }
        // Any state other than the enum's first constant opens the app instead of starting the
        // VPN. Only the first constant falls through to the start request.
        if (VpnMarkers.currentState(this).ordinal() != 0) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // API 34 and later take a PendingIntent, which is built immutable, while older
            // versions take the Intent directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startActivityAndCollapse(PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                return;
            } else {
                startActivityAndCollapse(intent);
                return;
            }
        }
        // The connecting text is shown until a status broadcast or the next listening period
        // redraws the tile.
        updateTile(getString(R.string.quick_settings_tile_status_connecting), Tile.STATE_UNAVAILABLE, R.drawable.play_light);
        VpnMarkers.requestStart(this);
        // Ask the system to start listening on this tile again.
        TileService.requestListeningState(this, new ComponentName(this, OneQuickSettingsTileService.class));
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();
        // One receiver instance is kept for the life of the service. It is registered anew on each
        // start of listening and removed on each stop.
        if (statusReceiver == null) {
            statusReceiver = new StopRequestReceiver(this, 1);
        }
        IntentFilter filter = new IntentFilter("pro.zenravik.app.VPN_STATUS");
        ReceiverCompat.register(this, statusReceiver, filter, RECEIVER_NOT_EXPORTED);
        refreshTile(VpnMarkers.isVpnRunning(this));
    }

    @Override
    public final void onStopListening() {
        if (statusReceiver != null) {
            try {
                // Throws IllegalArgumentException when the receiver is not currently registered,
                // which is ignored here.
                unregisterReceiver(statusReceiver);
            } catch (IllegalArgumentException ignored) {
                // Already unregistered.
            }
        }
        super.onStopListening();
    }

    @Override
    public final void onTileAdded() {
        super.onTileAdded();
        refreshTile(VpnMarkers.isVpnRunning(this));
    }
}
