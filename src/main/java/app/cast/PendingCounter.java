package app.cast;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Atomic pending-command counter paired with a stopped flag.
 */
public final class PendingCounter {

    /**
     * Shared between threads, so updates go through atomic operations rather than a plain int.
     */
    private final AtomicInteger pending = new AtomicInteger(0);

    private volatile boolean stopped;

    /** Decrement, never below zero. */
    public void decrement() {
        // Clamping at zero means an unmatched decrement leaves the count at 0 instead of going
        // negative.
        pending.updateAndGet(value -> value > 0 ? value - 1 : 0);
    }

    /** Enter the stopped phase and count a pending command. */
    public void begin() {
        stopped = true;
        pending.incrementAndGet();
    }

    /** Decrement, never below zero, and report whether the stopped flag is clear. */
    public boolean finish() {
        pending.updateAndGet(value -> value > 0 ? value - 1 : 0);
        return !stopped;
    }

    /** Leave the stopped phase and report whether no commands are pending. */
    public boolean isIdle() {
        // Clears the stopped flag even when commands are still pending.
        stopped = false;
        return pending.get() <= 0;
    }
}
