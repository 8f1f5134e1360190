/*
 * Lazily creates and shares two process-wide executors, each built on first request under the
 * class lock and returned unchanged afterwards. Both use one core thread, at most two threads and
 * a 60-second idle timeout, and each names its threads from its own counter.
 */
package exec;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ThreadPools {
    private static ExecutorService uploadExecutor = null;
    private static ExecutorService saExecutor = null;

    public static ExecutorService getUploadExecutor() {
        // The check before the lock avoids locking once the executor exists; the second check
        // inside it stops two racing callers from each building one.
        if (uploadExecutor != null) return uploadExecutor;
        synchronized (ThreadPools.class) {
            if (uploadExecutor != null) return uploadExecutor;
            uploadExecutor = new ThreadPoolExecutor(
                    1,
                    2,
                    60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), // Task queue
                    new ThreadFactory() {
                        // The number of threads created.
                        final AtomicInteger threadCounter = new AtomicInteger(0);

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(null, r, "ALOG_UP_" + threadCounter.getAndIncrement());
                        }
                    });
        }
        return uploadExecutor;
    }

    public static ExecutorService getSaExecutor() {
        if (saExecutor != null) return saExecutor;
        synchronized (ThreadPools.class) {
            if (saExecutor != null) return saExecutor;
            saExecutor = new ThreadPoolExecutor(
                    1,
                    2,
                    60, TimeUnit.SECONDS,
                    new PriorityBlockingQueue<>(), // Task queue
                    new ThreadFactory() {
                        // The number of threads created.
                        final AtomicInteger threadCounter = new AtomicInteger(0);

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(null, r, "ALOG_SA_" + threadCounter.getAndIncrement());
                        }
                    });
        }
        return saExecutor;
    }
}
