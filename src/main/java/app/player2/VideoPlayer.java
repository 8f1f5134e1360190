/*
 * Contract for a video player that accepts a SurfaceTexture and exposes its view through a
 * MediaViewHolder. Four nested listener interfaces carry its callbacks: playback start, pause,
 * resume, stop and progress as current and total; size changes; mute changes; and readiness,
 * buffering, seeking and buffer updates. The player covers configuration, transport control,
 * queries of position, duration, buffered position and video size, speed changes that return a
 * boolean, and prepare, stop, reset and release.
 */
package app.player2;

import android.graphics.SurfaceTexture;

import app.config.ConfigFlags;

public interface VideoPlayer {

    interface ProgressListener {
        void onStart();
        void onPause();
        void onResume();
        void onStop();
        void onProgress(long current, long total);
    }

    interface SizeListener {
        void onSizeChanged(int width, int height);
    }

    interface MuteListener {
        void onMuteChanged(boolean muted);
    }

    interface StateListener {
        void onReady();
        void onBuffering(long total, int buffered);
        void onSeek(long total, long current);
        void onBufferUpdate(long total, int buffered);
    }

    void setController(VideoPlayer.StateListener controller);

    MediaViewHolder getHolder();

    boolean setListener(com.bykv.vk.openvk.pcc.pcc.pcc.gm.a_2 pe);

    void setSurfaceTexture(SurfaceTexture pe);

    void configure(boolean isMuted, String fsMode);

    ConfigFlags getPlayerState();

    void start();

    void seekTo(long timeMs);

    long getCurrentPosition();

    long getDuration();

    long getBufferedPosition();

    boolean isBuffering();

    boolean isPlaying();

    boolean isMuted();

    int getVideoWidth();

    int getVideoHeight();

    boolean applySpeed(float speed);

    void prepare();

    void stop();

    void reset();

    void release();
}
