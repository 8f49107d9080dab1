/*
 * Returns the reason code unchanged, so the service and the log use the same numbers.
 */
package unnamed;

public abstract class ErrorReasons {
    /** The service's internal error reasons are the log's reason codes. */
    public static int toLogReason(int reason) {
        return reason;
    }
}
