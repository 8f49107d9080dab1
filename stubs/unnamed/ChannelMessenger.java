package unnamed;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Flutter engine's binary messenger. No Dart runs here: see {@link DartRunner}.
 */
public interface ChannelMessenger {
    void send(String channel, ByteBuffer message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
