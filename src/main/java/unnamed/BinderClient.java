package unnamed;

import android.os.IBinder;

public final class BinderClient extends BinderClientBase {
    /**
     * Adds nothing to the base, and all three arguments pass through unchanged.
     */
    public BinderClient(final IBinder binder, final String s, final int n) {
        super(binder, s, n);
    }
}
