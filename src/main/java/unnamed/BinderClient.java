/*
 * Final client that passes its binder, descriptor and code unchanged to BinderClientBase.
 */
package unnamed;

import android.os.IBinder;

public final class BinderClient extends BinderClientBase {
    public BinderClient(final IBinder binder, final String descriptor, final int code) {
        super(binder, descriptor, code);
    }
}
