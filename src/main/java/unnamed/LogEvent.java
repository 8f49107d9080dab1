/*
 * The fields are public and are set through LogEventBuilder or the static setter.
 */
package unnamed;

/** A billing log event: its details, event code and broadcast action. */
public final class LogEvent extends LiteMessage {
    public ResultDetails details;
    public int eventCode;
    /**
     * Starts unspecified, so an event that was never given an action still holds a non-null one.
     */
    public BroadcastAction broadcastAction = BroadcastAction.BROADCAST_ACTION_UNSPECIFIED;

    public static LogEventBuilder newBuilder() {
        return new LogEventBuilder();
    }

    public static void setBroadcastAction(LogEvent event, BroadcastAction action) {
        event.broadcastAction = action;
    }
}
