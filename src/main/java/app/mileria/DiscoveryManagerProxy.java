/*
 * Client-side IDiscoveryManager over an IBinder, tied to the discovery manager interface
 * descriptor. Its one call sends code 5 and turns the returned binder into an ObjectWrapper.
 */
package app.mileria;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import wrapper.ObjectWrapper;

public final class DiscoveryManagerProxy extends com.google.android.gms.internal.cast.a_2 implements IDiscoveryManager {
    DiscoveryManagerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.cast.framework.IDiscoveryManager");
    }

    @Override
    public final ObjectWrapper getDiscoveryManager() throws RemoteException {
        Parcel reply = d0(5, V());
        ObjectWrapper wrapper = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        // The binder is read before the reply parcel is recycled.
        reply.recycle();
        return wrapper;
    }
}
