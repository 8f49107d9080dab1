package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Flutter's method channel. A call is the list [method, arguments] through the
 * standard codec; its answer is [result], [code, message, details] for an error, or null when the
 * method is not implemented.
 */
public final class CallChannel {
    public final MessageChannel channel;

    public CallChannel(ChannelMessenger messenger, String name) {
        this.channel = new MessageChannel(messenger, name, new ChannelCodec(), null);
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        channel.setHandler(handler == null ? null : (message, reply) -> {
            List<?> call = (List<?>) message;
            // An exception thrown by the handler goes straight back out to the sender here, while
            // Flutter's method channel catches it and replies with an error whose code is "error".
            handler.onMethodCall(new MethodCall((String) call.get(0), call.get(1)), new MethodResult() {
                @Override
                public void success(Object result) {
                    reply.reply(Arrays.asList(result));
                }

                @Override
                public void error(String code, String errorMessage, Object details) {
                    reply.reply(Arrays.asList(code, errorMessage, details));
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            });
        });
    }

    public void invokeMethod(String method, Object arguments, MessageChannel.Reply callback) {
        channel.send(Arrays.asList(method, arguments), callback);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, MethodResult result);
    }
}
