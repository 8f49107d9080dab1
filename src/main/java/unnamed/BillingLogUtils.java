/*
 * Builds protobuf-style logging payloads that describe billing results. Each builder sets its
 * required fields, adds the optional ones only when they hold a value, and returns null after
 * logging a warning if building fails.
 */
package unnamed;

public abstract class BillingLogUtils {
    public static final int defaultValue;

    static {
        defaultValue = 0;
    }

    /**
     * The result is "SimpleName:message", cut to 40 characters. A null message leaves just
     * "SimpleName:", and for example "IOException:timeout" stays whole.
     */
    public static String truncatedExceptionInfo(Exception e) {
        if (e == null) {
            return null;
        }
        try {
            String className = e.getClass().getSimpleName();
            String message = e.getMessage();
            String s = className + ":" + ((message == null) ? "" : message);
            return (s.length() <= 40) ? s : s.substring(0, 40);
        } catch (Throwable e2) {
            BillingLog.warn("BillingLogger", "Unable to get truncated exception info", e2);
            return null;
        }
    }

    /**
     * The code and message from outcome are always set. The sub-code, responseCode and
     * debugMessage are added only when nonzero or non-null, and source only when it is not
     * UNSPECIFIED. Any Throwable, including a null outcome or source, yields null.
     */
    public static LogEvent buildEventPayload(int responseCode, int eventCode,
                                 BillingOutcome outcome, String debugMessage, BroadcastAction source) {
        try {
            ResultDetailsBuilder detailsBuilder = ResultDetails.newBuilder();
            detailsBuilder.setResponseCode(outcome.responseCode);
            // copyOnWrite comes before each direct write to instance, so the write lands on the
            // builder's own copy and not on a shared message.
            detailsBuilder.copyOnWrite();
            ResultDetails.setMessage((ResultDetails) detailsBuilder.instance, outcome.message);
            int subCode = outcome.subCode;
            if (subCode != 0) {
                detailsBuilder.copyOnWrite();
                ResultDetails.setSubCode((ResultDetails) detailsBuilder.instance, subCode);
            }

            if (responseCode != 0) {
                detailsBuilder.setCode(responseCode);
            }
            if (debugMessage != null) {
                detailsBuilder.copyOnWrite();
                ResultDetails.setDetailMessage((ResultDetails) detailsBuilder.instance, debugMessage);
            }

            LogEventBuilder payloadBuilder = LogEvent.newBuilder();
            payloadBuilder.setDetails(detailsBuilder);
            payloadBuilder.setEventCode(eventCode);

            if (!source.equals(BroadcastAction.BROADCAST_ACTION_UNSPECIFIED)) {
                payloadBuilder.copyOnWrite();
                LogEvent.setBroadcastAction((LogEvent) payloadBuilder.instance, source);
            }

            return (LogEvent) payloadBuilder.build();
        } catch (Throwable e) {
            BillingLog.warn("BillingLogger", "Unable to create logging payload", e);
            return null;
        }
    }

    /**
     * Unlike buildEventPayload, this catches only Exception, so an Error still propagates.
     */
    public static ResponseLogEvent buildSimplePayload(int responseCode, BroadcastAction source) {
        try {
            MessageBuilder payloadBuilder = ResponseLogEvent.newBuilder();

            payloadBuilder.copyOnWrite();
            ResponseLogEvent.setResponseCode((ResponseLogEvent) payloadBuilder.instance, responseCode);

            if (!source.equals(BroadcastAction.BROADCAST_ACTION_UNSPECIFIED)) {
                payloadBuilder.copyOnWrite();
                ResponseLogEvent.setBroadcastAction((ResponseLogEvent) payloadBuilder.instance, source);
            }

            return (ResponseLogEvent) payloadBuilder.build();
        } catch (Exception e) {
            BillingLog.warn("BillingLogger", "Unable to create logging payload", e);
            return null;
        }
    }
}
