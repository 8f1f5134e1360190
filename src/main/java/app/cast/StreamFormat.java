/*
 * Lists four stream delivery formats, with Kotlin enum entries built once from values() in
 * declaration order.
 */
package app.cast;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Stream delivery format.
 */
public enum StreamFormat {
    OUR_ENCODE,
    HLS,
    DISGUISED_HLS,
    PROGRESSIVE,
    ;

    private static final /* synthetic */ EnumEntries<StreamFormat> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
