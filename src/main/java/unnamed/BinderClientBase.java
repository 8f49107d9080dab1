/*
 * Base for binder proxies: it holds the remote binder, its interface descriptor and a transaction
 * code, all fixed at construction for subclasses to use when they transact.
 */
package unnamed;

import android.os.IBinder;

/** A client of a remote interface: its binder, descriptor and transaction code. */
public abstract class BinderClientBase {
    public final IBinder binder;
    public final String descriptor;
    public final int code;

    public BinderClientBase(IBinder binder, String descriptor, int code) {
        this.binder = binder;
        this.descriptor = descriptor;
        this.code = code;
    }
}
