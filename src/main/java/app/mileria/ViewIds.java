/*
 * Copies two ids from R.id into static fields that are not final.
 */
package app.mileria;

public abstract class ViewIds {

    public static int viewOne = R.id.viewOne;
    public static int viewTwo = R.id.viewTwo;
}
