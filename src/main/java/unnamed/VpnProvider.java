/*
 * A one-constant enum naming the provider reported in VpnConsent's source field.
 */
package unnamed;

public enum VpnProvider {
    ANDROID_VPN
}
