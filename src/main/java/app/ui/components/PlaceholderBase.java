package app.ui.components;

/**
 * Declares an empty abstract class that has no members or behavior.
 */
public abstract class PlaceholderBase {
}
