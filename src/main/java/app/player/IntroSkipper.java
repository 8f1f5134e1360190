/*
 * Stateless singleton that turns a playback position and optional skip segments into a skip
 * window. Both resolveSkip and getAutoPlayThresholdMs go through computeIntroRange, which yields
 * either null or a start time plus a flag saying whether that start was derived heuristically.
 */
package app.player;

import com.miritro.app.models.SkipSegment;

import yo.Pair;
import yo.Tuples;

public final class IntroSkipper
{
    public static final IntroSkipper INSTANCE = new IntroSkipper();

    private IntroSkipper() {
    }

    /**
     * A null or malformed segment (negative start, or end not after start) gives null. Example:
     * start 60000, end 150000, position 200000: the end lies 50000 away, within 120000, so the
     * result is (60000, false). With position 3000000 instead, the duration 90000 is under 360000
     * and 2910000 is at least half the position, so the result is (2910000, true).
     */
    private Pair computeIntroRange(long positionMs, SkipSegment segment) {
        if (segment != null && segment.getStartMs() >= 0L && segment.getEndMs() > segment.getStartMs()) {
            long introDuration = segment.getEndMs() - segment.getStartMs();
            long distToEnd = Math.abs(positionMs - segment.getEndMs());
            return segment.getStartMs() < positionMs && distToEnd <= 120000L
                    ? Tuples.to(segment.getStartMs(), false)
                    : (introDuration < 360000L && positionMs - introDuration >= positionMs / 2
                    ? Tuples.to(positionMs - introDuration, true)
                    : null);
        } else {
            return null;
        }
    }

    public final CreditsWindow resolveSkip(long positionMs, SkipSegment introSegment, SkipSegment nextSegment, boolean enabled) {
        if (positionMs > 0L && enabled) {
            boolean isSeries = nextSegment == null;
            Pair range = this.computeIntroRange(positionMs, introSegment);
            if (range != null) {
                long introStartMs = ((Number)range.component1()).longValue();
                boolean isHeuristic = (Boolean)range.component2();
                return new CreditsWindow(introStartMs, SkipSource.INTRODB, isSeries, isHeuristic);
            } else {
                // With no range, positions under 600000 get no window; otherwise the window starts
                // 15000 before the position, so 1800000 gives 1785000.
                return positionMs < 600000L
                        ? null
                        : new CreditsWindow(positionMs - 15000L, SkipSource.FALLBACK,
                        false, false);
            }
        } else {
            return null;
        }
    }

    public final boolean isAtOrPastSkip(long positionMs, CreditsWindow window) {
        return window != null && positionMs >= window.getStartMs();
    }

    public final Long getAutoPlayThresholdMs(long positionMs, SkipSegment introSegment) {
        if (positionMs <= 0L) {
            return null;
        } else {
            Pair range = this.computeIntroRange(positionMs, introSegment);
            long effectiveEnd = range != null ? ((Number)range.getFirst()).longValue() : positionMs;
            return (long)((double)effectiveEnd * 0.9);
        }
    }
}
