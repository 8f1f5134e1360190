/*
 * Two skip sources, each carrying a lowercase string key read through getKey; a static entries
 * list is built from values().
 */
package app.player;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SkipSource {
    INTRODB("introdb"),
    FALLBACK("fallback");

    private final String key;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(SkipSource.values());

    SkipSource(String key) {
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
