package cast;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Builder registered with the Api in CastClient; each build call creates a new CastServiceClient.
 */
final class CastClientBuilder extends Api.AbstractClientBuilder {

  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
    // The options argument is not passed on, so every client is built the same way whatever
    // options are given.
    return new CastServiceClient(context, looper, clientSettings, connectionCallbacks, failedListener);
  }
}
