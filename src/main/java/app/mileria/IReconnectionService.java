/*
 * Binder interface for reconnection: start and stop calls, plus onBind and onStartCommand, which
 * may throw RemoteException.
 */
package app.mileria;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IReconnectionService extends IInterface {
    void stopReconnection();

    void startReconnection();

    IBinder onBind(Intent intent) throws RemoteException;

    int onStartCommand(Intent intent, int flags, int startId) throws RemoteException;
}
