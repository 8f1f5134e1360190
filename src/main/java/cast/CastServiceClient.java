package cast;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * GmsClient for the cast service. K returns the interface descriptor, which x also uses, and L
 * returns the bind action.
 */
public final class CastServiceClient extends GmsClient {

  public CastServiceClient(Context context, Looper looper, ClientSettings clientSettings, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
    super(context, looper, 161, clientSettings, (com.google.android.gms.common.api.internal.ConnectionCallbacks) connectionCallbacks, (com.google.android.gms.common.api.internal.OnConnectionFailedListener) failedListener);
  }

  @Override
  public final IInterface x(IBinder iBinder) {
    IInterface localInterface;
    // A null binder yields null rather than a proxy.
    if (iBinder == null) {
      return null;
    }
    // A local binder that already implements CastServiceProxy is returned directly; otherwise a
    // new proxy wraps it. The descriptor must equal K().
    localInterface = iBinder.queryLocalInterface("com.google.android.gms.cast.internal.ICastService");
    if (localInterface instanceof CastServiceProxy) {
      return (CastServiceProxy) localInterface;
    } else {
      return new CastServiceProxy(iBinder);
    }
  }

  @Override
  protected final String L() {
    return "com.google.android.gms.cast.service.BIND_CAST_DEVICE_CONTROLLER_SERVICE";
  }

  @Override
  protected final String K() {
    return "com.google.android.gms.cast.internal.ICastService";
  }

  @Override
  public final Feature[] A() {
    return yg.q_2.o;
  }

  @Override
  public final int p() {
    return 12451000;
  }

  @Override
  public final boolean Z() {
    return true;
  }
}
