/*
 * prepare only writes a debug log line with the channel id; it creates nothing.
 */
package unnamed;

/** Notes that the VPN's notification channel is about to be created. */
public abstract class NotificationChannels {
    public static void prepare() {
        AppLog.debug("OneVpnService: notification channel pro.zenravik.app");
    }
}
