/*
 * Static table of fifteen colour tokens. Each one is converted once from a long literal by
 * ColorKt.Color when the class initializes, and is stored as a long. The singleton INSTANCE has
 * one getter per token, and each getter only returns its stored field; NoticeHostComposables, for
 * example, reads getColorOnSurface.
 */
package app.ui.notices;

import k2.ColorKt;

public final class ColorTokens {

    public static final ColorTokens INSTANCE = new ColorTokens();
    private static final long COLOR_PRIMARY = ColorKt.Color(4294506746L);
    private static final long COLOR_SURFACE = ColorKt.Color(4291217615L);
    private static final long COLOR_ON_SURFACE = ColorKt.Color(4289111983L);
    private static final long COLOR_ERROR = ColorKt.Color(4287533207L);
    private static final long COLOR_SUCCESS = ColorKt.Color(4279505942L);
    private static final long COLOR_WARNING = ColorKt.Color(4293817469L);
    private static final long COLOR_INFO = ColorKt.Color(4293437775L);
    private static final long COLOR_ACCENT = ColorKt.Color(4287416560L);
    private static final long COLOR_BORDER = ColorKt.Color(4293952893L);
    private static final long COLOR_TEXT_PRIMARY = ColorKt.Color(4280166966L);
    private static final long COLOR_TEXT_SECONDARY = ColorKt.Color(4281542938L);
    private static final long COLOR_MUTED = ColorKt.Color(4281999137L);
    private static final long COLOR_BACKGROUND = ColorKt.Color(4282001964L);
    /**
     * Built from the same literal as COLOR_TEXT_SECONDARY, so getColorOverlay and
     * getColorTextSecondary return equal values.
     */
    private static final long COLOR_OVERLAY = ColorKt.Color(4281542938L);
    /**
     * Built from the same literal as COLOR_MUTED, so getColorFocus and getColorMuted return equal
     * values.
     */
    private static final long COLOR_FOCUS = ColorKt.Color(4281999137L);

    private ColorTokens() {
    }

    public long getColorInfo() {
        return COLOR_INFO;
    }

    public long getColorAccent() {
        return COLOR_ACCENT;
    }

    public long getColorSurface() {
        return COLOR_SURFACE;
    }

    public long getColorError() {
        return COLOR_ERROR;
    }

    public long getColorMuted() {
        return COLOR_MUTED;
    }

    public long getColorOverlay() {
        return COLOR_OVERLAY;
    }

    public long getColorBackground() {
        return COLOR_BACKGROUND;
    }

    public long getColorFocus() {
        return COLOR_FOCUS;
    }

    public long getColorTextSecondary() {
        return COLOR_TEXT_SECONDARY;
    }

    public long getColorTextPrimary() {
        return COLOR_TEXT_PRIMARY;
    }

    public long getColorSuccess() {
        return COLOR_SUCCESS;
    }

    public long getColorOnSurface() {
        return COLOR_ON_SURFACE;
    }

    public long getColorWarning() {
        return COLOR_WARNING;
    }

    public long getColorPrimary() {
        return COLOR_PRIMARY;
    }

    public long getColorBorder() {
        return COLOR_BORDER;
    }
}
