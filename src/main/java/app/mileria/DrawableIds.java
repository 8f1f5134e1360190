/*
 * Thirteen public static int fields with fixed values. They are consecutive except for one skipped
 * value between drawableD and drawableE. The fields are not final, so they can be reassigned at
 * runtime.
 */
package app.mileria;

public abstract class DrawableIds {

    public static int drawableA = 2131231041;
    public static int drawableB = 2131231042;
    public static int drawableC = 2131231043;
    public static int drawableD = 2131231044;
    public static int drawableE = 2131231046;
    public static int drawableF = 2131231047;
    public static int drawableG = 2131231048;
    public static int drawableH = 2131231049;
    public static int drawableI = 2131231050;
    public static int drawableJ = 2131231051;
    public static int drawableK = 2131231052;
    public static int drawableL = 2131231053;
    public static int drawableM = 2131231054;
}
