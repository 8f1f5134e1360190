/*
 * Runnable base that records the monotonic clock when constructed, then on each run passes
 * subclasses the milliseconds since construction, not since scheduling.
 */
package exec;

import android.os.SystemClock;

public abstract class ElapsedRunnable implements Runnable {
    private final long startTimeMs;

    public ElapsedRunnable() {
        startTimeMs = SystemClock.elapsedRealtime();
    }

    // we take only a single param - elapsed time
    protected abstract void onElapsed(long elapsedMs);

    @Override
    public void run() {
        onElapsed(SystemClock.elapsedRealtime() - startTimeMs);
    }
}
