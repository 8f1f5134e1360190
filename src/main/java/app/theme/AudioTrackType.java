/*
 * Two audio track kinds, with an entries list built from values().
 */
package app.theme;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AudioTrackType {
   DUB,
   LEG;

   private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
