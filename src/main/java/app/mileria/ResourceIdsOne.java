/*
 * One public static int field with a fixed value; it is not final, so it can be reassigned.
 */
package app.mileria;

public abstract class ResourceIdsOne {
    public static int resourceId = 2130968689;
}
