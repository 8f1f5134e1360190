/*
 * Binder interface for a cast session. It queries resumed, muted, cast and playback state and a
 * wrapped object, and sets volume, mute and route policy. Only the queries declare
 * RemoteException.
 */
package app.mileria;

import android.os.IInterface;
import android.os.RemoteException;

import wrapper.ObjectWrapper;

public interface ICastSession extends IInterface {
    boolean isResumed() throws RemoteException;

    void setVolumeLevel(int level);

    boolean isMuted() throws RemoteException;

    int getCastState() throws RemoteException;

    int getPlaybackState() throws RemoteException;

    void setMuteState(int state);

    void setRoutePolicy(int policy);

    ObjectWrapper getWrappedObject() throws RemoteException;
}
