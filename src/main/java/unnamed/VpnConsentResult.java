/*
 * A subclass of VpnConsent that adds nothing, so it has the same three fields and the same list
 * form.
 */
package unnamed;

/** Another name of {@link VpnConsent}. */
public final class VpnConsentResult extends VpnConsent {
    public VpnConsentResult(VpnProvider source, ConsentState state, String message) {
        super(source, state, message);
    }
}
