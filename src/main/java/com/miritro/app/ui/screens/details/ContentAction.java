package com.miritro.app.ui.screens.details;

/** Kinds of actions offered for a title on the details screen. */
enum ContentAction {
    /**
     * Reordering these constants changes each one's ordinal() value.
     */
    Play,
    External,
    Cast,
    Web,
    Download
}
