/*
 * Turns an icon name, a stroke width and SVG path strings into an ImageVector; every icon in
 * NoticeIcons is built through it. The class is abstract and has only static methods.
 */
package app.ui.notices;

import k2.Color;
import k2.SolidColor;
import k2.StrokeCap;
import k2.StrokeJoin;

import p2.ImageVector;
import p2.o_2;

import y3.Dp;

/**
 * Builds a stroked 24x24 vector icon with one path per SVG path string.
 */
public abstract class VectorIconBuilder {

    /**
     * Public entry point; it forwards its arguments unchanged to createIcon.
     */
    public static final ImageVector buildIcon(String name, float strokeWidth, String... pathData) {
        return createIcon(name, strokeWidth, pathData);
    }

    private static final ImageVector createIcon(String name, float strokeWidth, String... pathData) {
        ImageVector.Builder builder = new ImageVector.Builder(
                name, Dp.g(24), Dp.g(24), 24f, 24f, 0L, 0, false, 224, null);
        // One SolidColor from Color.Companion.a() is shared as the stroke of every path in the
        // icon.
        SolidColor stroke = new SolidColor(Color.Companion.a(), null);
        // Paths are added in the order given; an empty pathData produces an icon with no paths.
        for (String data : pathData) {
            // strokeWidth is the only per-call value here; the cap comes from
            // StrokeCap.Companion.b() and the join from StrokeJoin.Companion.c() for every path.
            ImageVector.Builder.d(
                    builder,
                    o_2.a(data),
                    0,
                    null,
                    null,
                    0f,
                    stroke,
                    0f,
                    strokeWidth,
                    StrokeCap.Companion.b(),
                    StrokeJoin.Companion.c(),
                    0f,
                    0f,
                    0f,
                    0f,
                    15446,
                    null);
        }
        return builder.build();
    }
}
