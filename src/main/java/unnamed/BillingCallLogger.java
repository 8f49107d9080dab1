/*
 * Offers two ways to report: reportFailure takes a failed call together with its outcome and a
 * reason code, while logEvent takes an event that is already built.
 */
package unnamed;

/** Where a billing call's failures are logged; the billing client hands it in. */
public interface BillingCallLogger {
    void reportFailure(PendingBillingCall call, BillingOutcome outcome, int reason, String details);

    void logEvent(LogEvent event);
}
