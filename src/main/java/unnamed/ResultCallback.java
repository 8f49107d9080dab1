/*
 * Dispatches on kind. Kind 0 updates the consent bridge; every other kind stores the value into
 * the owner, treated as a ResultHolder. Both paths return UnitValue.INSTANCE.
 */
package unnamed;

import android.app.Activity;
import android.app.Instrumentation;

/**
 * A one-argument callback. Kind 0: the consent dialog's result for the bridge; the pending
 * request is answered, the listener cleared and the saved consent updated. Kind 9: keeps the
 * value in a ResultHolder.
 */
public final class ResultCallback {
    public final int kind;
    public final Object owner;

    public ResultCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public Object invoke(Object value) {
        if (kind == 0) {
            AppHostApi bridge = (AppHostApi) owner;
            boolean granted = ((Instrumentation.ActivityResult) value).getResultCode() == Activity.RESULT_OK;
            StatusListener listener = bridge.listener;
            // The listener is cleared before it is called, so a second result finds none and the
            // request is answered at most once.
            bridge.listener = null;
            if (listener != null) listener.onResult(granted);
            // This runs whether or not a listener was waiting.
            bridge.dispatchConsentUpdate();
        } else {
            ((ResultHolder) owner).value = value;
        }
        return UnitValue.INSTANCE;
    }
}
