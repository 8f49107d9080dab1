package unnamed;

import android.app.PendingIntent;
import android.service.quicksettings.TileService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTileService;

/**
 * Stand-in for the Android host's quick settings panel: a Robolectric shadow of TileService that
 * adds startActivityAndCollapse(PendingIntent) (API 34+), which Robolectric leaves to the real
 * method and its missing system service. The panel starts the activity by sending the intent.
 */
@Implements(TileService.class)
public class TileHost extends ShadowTileService {
    @Implementation(minSdk = 34)
    protected void startActivityAndCollapse(PendingIntent pendingIntent) throws PendingIntent.CanceledException {
        // This only sends the intent, while Android's method also collapses the quick settings
        // panel.
        pendingIntent.send();
    }
}
