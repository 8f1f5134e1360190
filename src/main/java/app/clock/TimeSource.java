/*
 * Names three kinds of time source, also kept as a Kotlin EnumEntries list built from values().
 */
package app.clock;

public enum TimeSource {
    Clock,
    Network,
    Generic;

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
