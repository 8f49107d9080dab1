package unnamed;

/** Stand-in for Play Billing's result type; compared by identity, as the library's is. */
public final class BillingResult {
}
