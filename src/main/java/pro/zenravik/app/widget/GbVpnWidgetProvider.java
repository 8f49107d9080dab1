/*
 * Keeps every placed instance of the VPN status widget showing the current connection state. The
 * system calls onUpdate, and other code can call the static update at any time. Both build one
 * RemoteViews whose text comes from VpnMarkers.isVpnRunning and whose tap opens MainActivity, then
 * push it to all widget ids at once.
 */
package pro.zenravik.app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import pro.zenravik.app.MainActivity;
import pro.zenravik.app.R;

import unnamed.VpnMarkers;

/** The home-screen widget: shows whether the VPN is connected and opens the app when tapped. */
public final class GbVpnWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // The ids passed in are not used: update looks up all of this provider's ids itself, so
        // one refresh covers every instance.
        update(context);
    }

    public static void update(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) return;
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, GbVpnWidgetProvider.class));
        // With no widget placed there is nothing to render, so it returns before building any
        // views.
        if (ids == null || ids.length == 0) return;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_vpn);
        views.setTextViewText(R.id.widget_status, context.getString(VpnMarkers.isVpnRunning(context)
                ? R.string.quick_settings_tile_status_connected : R.string.quick_settings_tile_status_disconnected));
        // NEW_TASK is needed because the activity is started from a non-activity context.
        Intent open = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.widget_status,
                PendingIntent.getActivity(context, 3, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.updateAppWidget(ids, views);
    }
}
