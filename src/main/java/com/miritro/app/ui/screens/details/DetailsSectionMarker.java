/*
 * Abstract class with no members; it can be subclassed but never instantiated directly.
 */
package com.miritro.app.ui.screens.details;

public abstract class DetailsSectionMarker {
}
