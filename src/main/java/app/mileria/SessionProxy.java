/*
 * Client-side ICastSession over an IBinder with the session descriptor. Queries call d0 with a
 * code and read the answer from the returned Parcel, then recycle it. Setters write one int into
 * the parcel from V() and pass it to P0, reading nothing back. The codes are: 1 wrapped object, 5
 * resumed, 9 muted, 12 route policy, 13 volume, 15 mute state, 17 cast state, 18 playback state.
 */
package app.mileria;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import wrapper.ObjectWrapper;

public final class SessionProxy extends com.google.android.gms.internal.cast.a_2 implements ICastSession {
    SessionProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.cast.framework.ISession");
    }

    @Override
    public final boolean isResumed() throws RemoteException {
        Parcel reply = d0(5, V());
        boolean result = com.google.android.gms.internal.cast.e1_2.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final void setVolumeLevel(int level) {
        Parcel data = V();
        // The single int is the whole payload after what V() has already written; P0 returns
        // nothing, so no reply parcel is read or recycled.
        data.writeInt(level);
        P0(13, data);
    }

    @Override
    public final boolean isMuted() throws RemoteException {
        Parcel reply = d0(9, V());
        boolean result = com.google.android.gms.internal.cast.e1_2.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int getCastState() throws RemoteException {
        Parcel reply = d0(17, V());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final int getPlaybackState() throws RemoteException {
        Parcel reply = d0(18, V());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final void setMuteState(int state) {
        Parcel data = V();
        data.writeInt(state);
        P0(15, data);
    }

    @Override
    public final void setRoutePolicy(int policy) {
        Parcel data = V();
        data.writeInt(policy);
        P0(12, data);
    }

    @Override
    public final ObjectWrapper getWrappedObject() throws RemoteException {
        Parcel reply = d0(1, V());
        // The strong binder is read before recycle, and ObjectWrapper.Stub.asInterface converts
        // it.
        ObjectWrapper wrapper = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }
}
