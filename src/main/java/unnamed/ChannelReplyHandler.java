/*
 * Adapts a channel reply into a ResultBox for the waiting ReplyCallback, and every path calls that
 * callback exactly once.
 */
package unnamed;

import java.util.List;

/** Turns the Dart side's answer on a channel into a result: a list of two or more is an error. */
public final class ChannelReplyHandler implements MessageChannel.Reply {
    public final ReplyCallback callback;
    public final String channelName;
    public final int kind;

    public ChannelReplyHandler(ReplyCallback callback, String channelName, int kind) {
        this.callback = callback;
        this.channelName = channelName;
        this.kind = kind;
    }

    @Override
    public void reply(Object reply) {
        // A reply that is not a list, including null, is treated as a failed connection, and the
        // error names the channel.
        if (!(reply instanceof List)) {
            callback.reply(new ResultBox(new IllegalStateException(
                    "channel-error: Unable to establish connection on channel: '" + channelName + "'.")));
        } else if (((List<?>) reply).size() > 1) {
            // An error reply carries its code first and its message second; for example, ["bad",
            // "no route"] gives "bad: no route".
            List<?> error = (List<?>) reply;
            callback.reply(new ResultBox(new IllegalStateException(error.get(0) + ": " + error.get(1))));
        } else {
            // An empty list or a one-element list counts as success. Any value inside it is not
            // passed on; the callback only gets Unit.
            callback.reply(new ResultBox(UnitValue.INSTANCE));
        }
    }
}
