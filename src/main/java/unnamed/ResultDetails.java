/*
 * Text fields start empty and the numbers start at 0. newBuilder hands out a ResultDetailsBuilder
 * for the response and failure codes, while the static setters here write the message, sub-code
 * and detail straight into a given instance, with no copy step.
 */
package unnamed;

/** A logged billing result: response code, debug message, sub-code, detail and failure code. */
public final class ResultDetails extends LiteMessage {
    public int responseCode;
    public String message = "";
    public int subCode;
    public String detailMessage = "";
    public int code;

    public static ResultDetailsBuilder newBuilder() {
        return new ResultDetailsBuilder();
    }

    public static void setMessage(ResultDetails details, String message) {
        details.message = message;
    }

    public static void setSubCode(ResultDetails details, int subCode) {
        details.subCode = subCode;
    }

    public static void setDetailMessage(ResultDetails details, String detailMessage) {
        details.detailMessage = detailMessage;
    }
}
