/*
 * Binder interface with one remote call that returns an ObjectWrapper.
 */
package app.mileria;

import android.os.IInterface;
import android.os.RemoteException;

import wrapper.ObjectWrapper;

public interface IDiscoveryManager extends IInterface {
    ObjectWrapper getDiscoveryManager() throws RemoteException;
}
