/*
 * Exposes VpnProvider.ANDROID_VPN under this type's name as well.
 */
package unnamed;

/** Another name of {@link VpnProvider}. */
public final class ConsentSource {
    public static final VpnProvider ANDROID_VPN = VpnProvider.ANDROID_VPN;
}
