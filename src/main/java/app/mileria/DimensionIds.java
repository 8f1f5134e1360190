/*
 * Six public static int fields with fixed consecutive values; they are not final, so code can
 * reassign them at runtime.
 */
package app.mileria;

public abstract class DimensionIds {
    public static int dimensionA = 2131165306;
    public static int dimensionB = 2131165307;
    public static int dimensionC = 2131165308;
    public static int dimensionD = 2131165309;
    public static int dimensionE = 2131165310;
    public static int dimensionF = 2131165311;
}
