package unnamed;

/**
 * Stand-in for Flutter's basic message channel: values pass through the codec on the way in and
 * out of the messenger, as they would between the engine and Dart.
 */
public final class MessageChannel {
    public final ChannelMessenger messenger;
    public final String name;
    public final ChannelCodec codec;

    /**
     * The task queue argument is ignored here, while Flutter's BasicMessageChannel dispatches the
     * handler on it.
     */
    public MessageChannel(ChannelMessenger messenger, String name, ChannelCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setHandler(MessageHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) ->
                handler.onMessage(codec.decodeMessage(message), value -> reply.reply(codec.encodeMessage(value))));
    }

    public void send(Object message, Reply callback) {
        messenger.send(name, codec.encodeMessage(message),
                callback == null ? null : reply -> callback.reply(codec.decodeMessage(reply)));
    }

    public interface MessageHandler {
        void onMessage(Object message, Reply reply);
    }

    public interface Reply {
        void reply(Object reply);
    }
}
