/*
 * Fixes the channel suffix to empty text, so the plain channel names are used.
 */
package unnamed;

/** Another name of {@link BridgeFlutterApi}, on the channels without a suffix. */
public final class BridgeHostApiSetup extends BridgeFlutterApi {
    public BridgeHostApiSetup(ChannelMessenger messenger) {
        super(messenger, "");
    }
}
