/*
 * Immutable snapshot of eight playback measurements: video width and height, frame rate, a
 * declared and a network bitrate, buffer ahead in milliseconds, dropped frame count and speed.
 * Values are stored exactly as passed, with no range checks, and read through getters. Equals,
 * hashCode and toString each cover all eight fields in constructor order, so two snapshots with
 * identical readings are interchangeable as map keys or when checking for change.
 */
package app.player;

final class PlayerNerdStats
{
    private final int width;
    private final int height;
    private final float frameRate;
    private final int declaredBitrate;
    private final long networkBitrate;
    private final long bufferAheadMs;
    private final int droppedFrames;
    private final float speed;

    /**
     * No field is validated, so zero or negative sizes, bitrates or counts are kept as they come.
     */
    public PlayerNerdStats(int width, int height, float frameRate, int declaredBitrate, long networkBitrate, long bufferAheadMs, int droppedFrames, float speed) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.declaredBitrate = declaredBitrate;
        this.networkBitrate = networkBitrate;
        this.bufferAheadMs = bufferAheadMs;
        this.droppedFrames = droppedFrames;
        this.speed = speed;
    }

    public final long getBufferAheadMs() {
        return this.bufferAheadMs;
    }

    public final int getDeclaredBitrate() {
        return this.declaredBitrate;
    }

    public final int getDroppedFrames() {
        return this.droppedFrames;
    }

    public final float getFrameRate() {
        return this.frameRate;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * Integral fields compare with != and the two float fields with Float.compare, so NaN matches
     * NaN and 0.0 does not match -0.0; the first differing field ends the check.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PlayerNerdStats)) {
            return false;
        } else {
            var that = (PlayerNerdStats)other;
            if (this.width != that.width) {
                return false;
            } else if (this.height != that.height) {
                return false;
            } else if (Float.compare(this.frameRate, that.frameRate) != 0) {
                return false;
            } else if (this.declaredBitrate != that.declaredBitrate) {
                return false;
            } else if (this.networkBitrate != that.networkBitrate) {
                return false;
            } else if (this.bufferAheadMs != that.bufferAheadMs) {
                return false;
            } else if (this.droppedFrames != that.droppedFrames) {
                return false;
            } else {
                return Float.compare(this.speed, that.speed) == 0;
            }
        }
    }

    public final long getNetworkBitrate() {
        return this.networkBitrate;
    }

    public final float getSpeed() {
        return this.speed;
    }

    public final int getWidth() {
        return this.width;
    }

    /**
     * Folds each field's hash in constructor order, multiplying the running value by 31 before
     * adding the next; int overflow simply wraps, which is harmless for hashing.
     */
    public int hashCode() {
        return ((((((Integer.hashCode(this.width) * 31 + Integer.hashCode(this.height)) * 31 + Float.hashCode(this.frameRate)) * 31 + Integer.hashCode(this.declaredBitrate)) * 31 + Long.hashCode(this.networkBitrate)) * 31 + Long.hashCode(this.bufferAheadMs)) * 31 + Integer.hashCode(this.droppedFrames)) * 31 + Float.hashCode(this.speed);
    }

    public String toString() {
        return "PlayerNerdStats(width=" + this.width + ", height=" + this.height + ", frameRate=" + this.frameRate + ", declaredBitrate=" + this.declaredBitrate + ", networkBitrate=" + this.networkBitrate + ", bufferAheadMs=" + this.bufferAheadMs + ", droppedFrames=" + this.droppedFrames + ", speed=" + this.speed + ')';
    }
}
