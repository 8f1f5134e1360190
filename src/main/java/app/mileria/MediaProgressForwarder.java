/*
 * Passes the superclass media callbacks on to the owning CastSession's MediaEventListener. Updates
 * are dropped while no listener is set.
 */
package app.mileria;

import java.util.Objects;

final class MediaProgressForwarder extends com.google.android.gms.cast.framework.media.h_2.a_2 {
  final CastSession owner;

  MediaProgressForwarder(CastSession owner) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public final void g() {
    CastSession castSession = this.owner;
    // device stays null when the session has no remote media client, and the listener is still
    // called with that null.
    com.google.android.gms.cast.h_2 device = null;
    if (castSession.getRemoteMediaClient() != null) {
      device = castSession.getRemoteMediaClient().g();
    }
    if (castSession.getMediaEventListener() != null) {
      castSession.getMediaEventListener().onCastDevice(device);
    }
  }

  @Override
  public final void h(String mediaId, long currentTime, int playbackState, long totalTime, long bufferingTime) {
    CastSession castSession = this.owner;
    if (castSession.getMediaEventListener() != null) {
      castSession.getMediaEventListener().onProgressUpdated(mediaId, currentTime, playbackState, totalTime, bufferingTime);
    }
  }
}
