package cast;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.internal.cast.c2_2;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Remote call behind CastClient.addChannels. It sends the channel array to the service and
 * completes the task through a StatusBundleCallback.
 */
final class DeviceInfoSetCallback implements RemoteCall {
  private final CastClient castClient;
  private final String[] channels;

  DeviceInfoSetCallback(CastClient castClient, String[] channels) {
    this.castClient = castClient;
    this.channels = channels;
  }

  @Override
  public final void accept(Object api, Object taskSource) {
    CastClient cast = this.castClient;
    // The casts expect the CastServiceClient built by CastClientBuilder and a
    // TaskCompletionSource; any other type throws ClassCastException.
    TaskCompletionSource task = (TaskCompletionSource) taskSource;
    BaseGmsClient client = (CastServiceClient) api;
     StatusBundleCallback callback = new StatusBundleCallback(cast, task);
     CastServiceProxy service = (CastServiceProxy) client.J();
     gh.b_2 status = c2_2.a(client.D());
    service.addChannels(callback, this.channels, status);
  }
}
