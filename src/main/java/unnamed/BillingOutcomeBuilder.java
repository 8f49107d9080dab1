/*
 * Collects a response code and a debug message, which default to 0 and empty text, and builds an
 * outcome whose sub-code is always 0.
 */
package unnamed;

public final class BillingOutcomeBuilder {
    public int responseCode;
    public String debugMessage = "";

    public BillingOutcome build() {
        return new BillingOutcome(responseCode, debugMessage, 0);
    }
}
