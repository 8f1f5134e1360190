/*
 * Callback interface for session status, error codes, application connection, disconnection,
 * bundles and connection state changes; none of its methods declare RemoteException.
 */
package app.mileria;

import android.os.Bundle;
import android.os.IInterface;

import castapi.ApplicationMetadata;
import common.SessionStatus;

public interface IRemoteCallback extends IInterface {

    void onSessionStatus(SessionStatus status);

    void onErrorCode(int errorCode);

    void onApplicationConnected(ApplicationMetadata metadata, String status, String sessionId, boolean launched);

    void onDisconnected(int reason);

    void onBundleReceived(Bundle bundle);

    void onStateChanged(boolean connected, int reason);
}
