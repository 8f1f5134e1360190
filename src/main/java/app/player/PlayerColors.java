/*
 * Singleton of player color values held as packed color longs. Three fixed ones are computed once
 * at class load, and three are read from AppPalette on every call.
 */
package app.player;

import app.theme.AppPalette;

import k2.Color2;
import k2.ColorFactory;

public final class PlayerColors
{
    public static final PlayerColors INSTANCE = new PlayerColors();
    private static final long baseColor = ColorFactory.fromArgb(4293016131l);
    private static final long dimmedColor;
    private static final long faintColor;

    static {
        // Both derived colors are alpha-only copies: baseColor at 25% opacity and white at 8%
        // opacity.
        dimmedColor = Color2.copy(baseColor, 0.25F, 0.0F, 0.0F, 0.0F, 14, (Object)null);
        faintColor = Color2.copy(Color2.Companion.getWhite(), 0.08F, 0.0F, 0.0F, 0.0F, 14, (Object)null);
    }

    private PlayerColors() {
    }

    public final long getBaseColor() { return baseColor; }

    public final long getDimmedColor() {
        return dimmedColor;
    }

    public final long getFaintColor() {
        return faintColor;
    }

    /**
     * Primary and secondary both return the same theme background value.
     */
    public final long getPrimaryColor() { return AppPalette.themeBackground(); }

    public final long getSecondaryColor() { return AppPalette.themeBackground(); }

    public final long getAccentColor() { return AppPalette.primaryColor(); }
}
