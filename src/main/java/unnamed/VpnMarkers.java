/*
 * Reads and writes the VPN state files under the app's files directory, and starts or stops the
 * VPN service. Every check is a plain isFile test on a path built by marker, so the presence of a
 * file, not its contents, is the state. write creates the directory and logs a failure instead of
 * throwing it. currentState combines the system permission check with the saved start request, and
 * requestStart deletes the user-stop file before starting the service, so isStopRequested is
 * already false when the service starts.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.VpnService;

import java.io.File;

import pro.zenravik.app.vpn.OneVpnService;

/**
 * The files under files/run/ that carry the VPN's state between the app's processes and restarts:
 * vpn.connected_at while a session holds the tunnel, vpn.user_stop after a user stop, vpn.status
 * with the last status text, vpn.revoked after a revoke, and start.json, the start request that a
 * restart restores.
 */
public abstract class VpnMarkers {
    /**
     * The directory name comes through a LazyValue and is produced on the first getValue call;
     * marker then joins it to the file name with a slash.
     */
    public static final LazyValue markers = new LazyValue(() -> "run");

    /**
     * Builds the path without creating anything; for example, marker(context, "vpn.status") is
     * <filesDir>/run/vpn.status.
     */
    public static File marker(Context context, String name) {
        return new File(context.getFilesDir(), markers.getValue() + "/" + name);
    }

    public static boolean isVpnRunning(Context context) {
        return marker(context, "vpn.connected_at").isFile();
    }

    public static boolean isStopRequested(Context context) {
        return marker(context, "vpn.user_stop").isFile();
    }

    public static boolean isRevoked(Context context) {
        return marker(context, "vpn.revoked").isFile();
    }

    public static boolean hasSnapshot(Context context) {
        return marker(context, "start.json").isFile();
    }

    public static void clearRevokeMarker(Context context) {
        marker(context, "vpn.revoked").delete();
    }

    public static void markUserStop(Context context) {
        // The file's content is the current time in milliseconds, but the checks above only test
        // whether the file exists.
        write(context, "vpn.user_stop", String.valueOf(System.currentTimeMillis()));
    }

    public static void writeStatus(Context context, String status) {
        write(context, "vpn.status", status);
    }

    /**
     * These are two separate writes, and each one logs its own failure, so either file can end up
     * existing without the other.
     */
    public static void recordStop(Context context, String reason) {
        markUserStop(context);
        writeStatus(context, reason);
    }

    /** The VPN permission is held: the system would not ask for consent. */
    public static boolean isPermitted(Context context) {
        return VpnService.prepare(context) == null;
    }

    /** GRANTED when a start can go ahead: permission held and a start request saved. */
    public static ConsentState currentState(Context context) {
        // prepare returning an intent means the system would still ask, giving NOT_DETERMINED.
        // With permission held, the presence of start.json decides between GRANTED and DENIED.
        if (!isPermitted(context)) return ConsentState.NOT_DETERMINED;
        return hasSnapshot(context) ? ConsentState.GRANTED : ConsentState.DENIED;
    }

    /** A VPN network is up while this app's tunnel is not. */
    public static boolean isAnotherVpnActive(Context context) {
        // This app's running tunnel is itself a VPN network, so it is ruled out first; otherwise
        // the scan below would report a VPN whenever the tunnel is up.
        if (isVpnRunning(context)) return false;
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // A missing ConnectivityManager is treated as no VPN, not as an error.
        if (cm == null) return false;
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            // Networks whose capabilities come back null are skipped.
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return true;
        }
        return false;
    }

    /** Clears a pending user stop and starts the VPN service with vpn_start. */
    public static void requestStart(Context context) {
        // Deleting an absent file just returns false, so this line is harmless when no stop is
        // pending.
        marker(context, "vpn.user_stop").delete();
        context.startForegroundService(new Intent(context, OneVpnService.class).setAction("vpn_start"));
    }

    /** Asks the VPN service, in its own process, to stop. */
    public static void requestStop(Context context) {
        // setPackage keeps the broadcast inside this app's package.
        context.sendBroadcast(new Intent("pro.zenravik.app.VPN_STOP_REQUEST").setPackage(context.getPackageName()));
    }

    private static void write(Context context, String name, String text) {
        File file = marker(context, name);
        try {
            // mkdirs creates run/ on the first write. A failure here or in writeText ends in the
            // log message below, not in an exception to the caller.
            file.getParentFile().mkdirs();
            FileUtils.writeText(file, text);
        } catch (Exception e) {
            AppLog.error("VpnMarkers: " + name + " not written", e);
        }
    }
}
