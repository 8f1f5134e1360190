/*
 * Client-side IReconnectionService over an IBinder with the reconnection service descriptor. Each
 * method uses a fixed code: 1 start and 4 stop go through P0 with nothing read back. 3 onBind and
 * 2 onStartCommand go through d0, and the Parcel it returns is read once and then recycled.
 */
package app.mileria;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ReconnectionServiceProxy extends com.google.android.gms.internal.cast.a_2 implements IReconnectionService {
    ReconnectionServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.cast.framework.IReconnectionService");
    }

    @Override
    public final void stopReconnection() {
        P0(4, V());
    }

    @Override
    public final void startReconnection() {
        P0(1, V());
    }

    @Override
    public final IBinder onBind(Intent intent) throws RemoteException {
        Parcel data = V();
        com.google.android.gms.internal.cast.e1_2.c(data, intent);
        Parcel reply = d0(3, data);
        IBinder readStrongBinder = reply.readStrongBinder();
        reply.recycle();
        return readStrongBinder;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) throws RemoteException {
        Parcel data = V();
        // The intent is written before flags and startId; the receiving side must read them in
        // this same order, because parcels are sequential.
        com.google.android.gms.internal.cast.e1_2.c(data, intent);
        data.writeInt(flags);
        data.writeInt(startId);
        Parcel reply = d0(2, data);
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }
}
