/*
 * Holds what a sender to the Dart side needs: the messenger, a suffix for the channel names, and
 * one message codec shared by all instances.
 */
package unnamed;

/** The Dart side's API that the host calls: vpnStatusChanged, sent by PluginCallLambda case 0. */
public class BridgeFlutterApi {
    /**
     * The codec is created on first use and then reused by every instance.
     */
    public static final LazyValue codec = new LazyValue(MessageCodecs::codec);

    public final ChannelMessenger messenger;
    public final String channelSuffix;

    public BridgeFlutterApi(ChannelMessenger messenger, String channelSuffix) {
        this.messenger = messenger;
        this.channelSuffix = channelSuffix;
    }
}
