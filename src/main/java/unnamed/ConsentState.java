/*
 * Ordinals follow declaration order, so reordering the constants changes every ordinal.
 */
package unnamed;

/** GRANTED comes first: the tile can start the VPN only in this state. */
public enum ConsentState {
    GRANTED,
    DENIED,
    NOT_DETERMINED,
    AWAITING_USER_APPROVAL
}
