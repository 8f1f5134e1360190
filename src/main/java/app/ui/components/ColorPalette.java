/*
 * Holds color values as static longs that are computed once when the class initializes and are
 * read through getters on INSTANCE.
 */
package app.ui.components;

import k2.w1_2;

import app.theme.AppPalette;

public final class ColorPalette {

    public static final ColorPalette INSTANCE = new ColorPalette();
    private static final long accentColor = AppPalette.chipColorValue();
    /**
     * alertColor has no getter, so only code inside this class can read it.
     */
    private static final long alertColor = w1_2.d(4294958438L);
    private static final long successColor = w1_2.d(4280950528L);
    /**
     * Like accentColor, this value comes from AppPalette.chipColorValue().
     */
    private static final long mutedColor = AppPalette.chipColorValue();

    private ColorPalette() {
    }

    public final long getAccentColor() {
        return accentColor;
    }

    public final long getSuccessColor() {
        return successColor;
    }

    public final long getMutedColor() {
        return mutedColor;
    }
}
