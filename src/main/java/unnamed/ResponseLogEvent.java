/*
 * A message whose defaults are response code 0 and an unspecified broadcast action. newBuilder
 * wraps a fresh instance, and the static setters write fields directly, with no copy step.
 */
package unnamed;

/** A billing log event with only a response code and broadcast action. */
public final class ResponseLogEvent extends LiteMessage {
    public int responseCode;
    public BroadcastAction broadcastAction = BroadcastAction.BROADCAST_ACTION_UNSPECIFIED;

    public static MessageBuilder newBuilder() {
        return new MessageBuilder(new ResponseLogEvent());
    }

    public static void setResponseCode(ResponseLogEvent event, int responseCode) {
        event.responseCode = responseCode;
    }

    public static void setBroadcastAction(ResponseLogEvent event, BroadcastAction action) {
        event.broadcastAction = action;
    }
}
