package cast;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.internal.cast.c2_2;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Remote call behind CastClient.setChannels. It sends the handles to the service's setChannels and
 * completes the task through a VolumeBundleCallback.
 */
final class ChannelGetCallback implements RemoteCall {

  private final CastClient castClient;
  private final String[] handles;

  ChannelGetCallback(CastClient castClient, String[] handles) {
    this.castClient = castClient;
    this.handles = handles;
  }

  @Override
  public final void accept(Object api, Object taskSource) {
    CastClient cast = this.castClient;
    TaskCompletionSource task = (TaskCompletionSource) taskSource;
    // The casts expect the CastServiceClient built by CastClientBuilder and a
    // TaskCompletionSource; any other type throws ClassCastException.
    BaseGmsClient client = (CastServiceClient) api;
    VolumeBundleCallback callback = new VolumeBundleCallback(cast, task);
    CastServiceProxy service = (CastServiceProxy) client.J();
    gh.b_2 status = c2_2.a(client.D());
    service.setChannels(callback, this.handles, status);
  }
}
