/*
 * Turns a yes-or-no permission result into a VpnConsent for the platform VPN and replies through
 * the stored callback.
 */
package unnamed;

/** Answers a pending requestPlatformPermission with the user's choice. */
public final class ConsentCallbackLambda implements StatusListener {
    public final int kind;
    public final ReplyCallback callback;

    public ConsentCallbackLambda(int kind, ReplyCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean granted) {
        // Only GRANTED or DENIED can come out of here, and the third argument is always null.
        callback.reply(new ResultBox(new VpnConsent(VpnProvider.ANDROID_VPN,
                granted ? ConsentState.GRANTED : ConsentState.DENIED, null)));
    }
}
