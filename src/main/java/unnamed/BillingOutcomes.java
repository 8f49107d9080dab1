/*
 * Shared constant outcomes, built once and reused instead of being created for each failure.
 */
package unnamed;

public abstract class BillingOutcomes {
    /** ERROR (6): the result came without its bundle. */
    public static final BillingOutcome missingBundle = new BillingOutcome(6, "An internal error occurred.", 0);
}
