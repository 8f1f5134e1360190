package com.miritro.app.ui.screens.details;

/**
 * Whether the details show a series or a single episode.
 */
enum ContentType {
    /**
     * Reordering these constants changes each one's ordinal() value.
     */
    SERIES,
    EPISODE
}
