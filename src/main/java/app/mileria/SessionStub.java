/*
 * Base for local ICastSession implementations. asInterface returns null for a null binder and the
 * local ICastSession when queryLocalInterface finds one. Otherwise it returns a SessionProxy over
 * the binder.
 */
package app.mileria;

import android.os.IBinder;
import android.os.IInterface;

public abstract class SessionStub extends com.google.android.gms.internal.cast.k0_2 implements ICastSession {
    public static ICastSession asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.cast.framework.ISession");
        if (queryLocalInterface instanceof ICastSession) {
            return (ICastSession) queryLocalInterface;
        }
        return new SessionProxy(iBinder);
    }

    protected SessionStub() {
        super(null);
    }
}
