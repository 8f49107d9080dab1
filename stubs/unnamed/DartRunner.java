package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's Dart executor. No Dart runs here: each message is delivered in
 * this process to the handler set for its channel name, whichever side set it. A message for a
 * channel without a handler waits until one is set, as Dart's channel buffers hold it.
 */
public final class DartRunner implements ChannelMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final Map<String, List<Object[]>> pending = new HashMap<>();

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryMessageHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
            if (handler == null) {
                pending.computeIfAbsent(channel, k -> new ArrayList<>()).add(new Object[]{message, callback});
                return;
            }
        }
        // The handler runs on the sending thread before send returns, so a reply it gives at once
        // also comes back within this call, while the Flutter engine delivers messages
        // asynchronously.
        handler.onMessage(message, callback != null ? callback : reply -> { });
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        List<Object[]> waiting;
        synchronized (this) {
            if (handler == null) {
                handlers.remove(channel);
                return;
            }
            handlers.put(channel, handler);
            waiting = pending.remove(channel);
        }
        if (waiting != null) {
            for (Object[] message : waiting) send(channel, (ByteBuffer) message[0], (BinaryReply) message[1]);
        }
    }
}
