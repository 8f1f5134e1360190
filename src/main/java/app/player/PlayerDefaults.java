/*
 * Abstract class with no members; it cannot be instantiated and declares nothing.
 */
package app.player;

public abstract class PlayerDefaults {

}
