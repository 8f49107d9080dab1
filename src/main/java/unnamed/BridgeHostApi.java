/*
 * The set of calls the Dart side can make into the host. Methods that take a ReplyCallback answer
 * later through that callback; the others return their value directly or act at once.
 */
package unnamed;

/** The host API that the Dart side calls, one method a channel (see HostApiHandler). */
public interface BridgeHostApi {
    void setAppIcon(String name);

    String getCurrentAppIcon();

    void readVpnStatus(ReplyCallback callback);

    void startVpn();

    void stopVpn();

    /**
     * The request arrives as text, and the answer always goes back through the callback, never as
     * a return value.
     */
    void invoke(String request, ReplyCallback callback);

    void queryPlatformPermission(ReplyCallback callback);

    void requestPlatformPermission(ReplyCallback callback);

    void getInstalledApps(ReplyCallback callback);

    String androidId();

    String getTunFilesDir();

    NetworkType networkType();

    boolean useSystemExtension();

    boolean queryLaunchAtLogin();

    void setLaunchAtLogin(boolean enabled);

    void openLaunchAtLoginSettings();

    void openNotificationSettings();

    void openVpnSettings();

    boolean foreignVpnActive();

    boolean vpnProfileInstalled();
}
