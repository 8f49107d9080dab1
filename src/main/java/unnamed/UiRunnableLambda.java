/*
 * Wraps one consent-dialog launch as a Runnable, so that whichever thread runs it performs the
 * launch later. The bridge and intent are captured at construction, and run passes the intent
 * unchanged to the bridge's consentLauncher.
 */
package unnamed;

import android.content.Intent;

/** Shows the system's VPN consent dialog through the bridge's result launcher. */
public final class UiRunnableLambda implements Runnable {
    public final int kind;
    public final AppHostApi bridge;
    public final Intent intent;

    public UiRunnableLambda(int kind, AppHostApi bridge, Intent intent) {
        this.kind = kind;
        this.bridge = bridge;
        this.intent = intent;
    }

    @Override
    public void run() {
        bridge.consentLauncher.launch(intent);
    }
}
