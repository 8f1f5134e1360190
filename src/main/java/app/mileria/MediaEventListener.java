/*
 * Callback interface for media events: stop, a cast device, progress with times and playback
 * state, and connection.
 */
package app.mileria;

public interface MediaEventListener {
  void onStop();

  void onCastDevice(com.google.android.gms.cast.h_2 device);

  void onProgressUpdated(
      String mediaId, long currentTime, int playbackState, long totalTime, long bufferingTime);

  void isConnected();
}
