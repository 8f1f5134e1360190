/*
 * Creates an Android Font.Builder for a font resource id in the given Resources.
 */
package app.ui.components;

import android.content.res.Resources;
import android.graphics.fonts.Font;

public abstract class FontBuilders {

    public static Font.Builder newFontBuilder(Resources resources, int resId) {
        return new Font.Builder(resources, resId);
    }
}
