/*
 * Returns a fresh, unconfigured PictureInPictureParams.Builder on each call. That Android class
 * requires API level 26 or later.
 */
package com.miritro.app.ui.screens.details;

import android.app.PictureInPictureParams;

/**
 * Creates a new {@link PictureInPictureParams.Builder}.
 */
public abstract class PictureInPictureHelper {
    public static PictureInPictureParams.Builder newPictureInPictureParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
