/*
 * An immutable value for one billing call's result. newBuilder gives a mutable builder, and the
 * builder's build always sets the sub-code to 0.
 */
package unnamed;

/** A billing call's result: its response code, debug message and sub-code. */
public final class BillingOutcome {
    public final int responseCode;
    public final String message;
    public final int subCode;

    public BillingOutcome(int responseCode, String message, int subCode) {
        this.responseCode = responseCode;
        this.message = message;
        this.subCode = subCode;
    }

    public static BillingOutcomeBuilder newBuilder() {
        return new BillingOutcomeBuilder();
    }
}
