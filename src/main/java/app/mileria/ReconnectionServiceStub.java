/*
 * Base for local IReconnectionService implementations, with a static helper that turns an IBinder
 * into that interface.
 */
package app.mileria;

import android.os.IBinder;
import android.os.IInterface;

public abstract class ReconnectionServiceStub extends com.google.android.gms.internal.cast.k0_2 implements IReconnectionService {
    /**
     * Returns null for a null binder. If queryLocalInterface yields an IReconnectionService, that
     * object is returned directly; otherwise the binder is wrapped in a ReconnectionServiceProxy.
     */
    public static IReconnectionService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.cast.framework.IReconnectionService");
        if (queryLocalInterface instanceof IReconnectionService) {
            return (IReconnectionService) queryLocalInterface;
        }
        return new ReconnectionServiceProxy(iBinder);
    }

    protected ReconnectionServiceStub() {
        super(null);
    }
}
