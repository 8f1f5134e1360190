package cast;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;

/**
 * GoogleApi entry point for the three channel calls. Each call runs as a TaskApiCall on a
 * connected CastServiceClient.
 */
public final class CastClient extends GoogleApi {
  private static final Api.AbstractClientBuilder clientBuilder;
  private static final Api api;
  private static final Api.ClientKey clientSettings;

  public CastClient(final Context context) {
    super(context, api, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
  }

  public final Task addChannels(final String[] handles) {
    // With auto-resolve off, a service that lacks the listed feature makes the task fail instead
    // of trying to resolve it. Each call has its own method key.
    return u(TaskApiCall.builder().run(new DeviceInfoSetCallback(this, handles)).setFeatures(yg.q_2.d).setAutoResolveMissingFeatures(false).setMethodKey(8425).build());
  }

  public final Task removeChannels(final String[] handles) {
    return u(TaskApiCall.builder().run(new ChannelSetCallback(this, handles)).setFeatures(yg.q_2.g).setAutoResolveMissingFeatures(false).setMethodKey(8426).build());
  }

  public final Task setChannels(final String[] handles) {
    return u(TaskApiCall.builder().run(new ChannelGetCallback(this, handles)).setFeatures(yg.q_2.h).setAutoResolveMissingFeatures(false).setMethodKey(8427).build());
  }

  static {
    // The key, builder and Api are made once at class load, so api is set before any constructor
    // passes it to GoogleApi.
    Api.ClientKey key;
    clientSettings = key = new Api.ClientKey();
    CastClientBuilder builder;
    clientBuilder = builder = new CastClientBuilder();
    api = new Api("CastApi.API", builder, key);
  }
}
