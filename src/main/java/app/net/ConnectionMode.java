/*
 * Two connection modes, DIRECT and INDIRECT, with a Kotlin-style entries list.
 */
package app.net;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ConnectionMode {
    DIRECT,
    INDIRECT;

    private static final EnumEntries<ConnectionMode> entries = EnumEntriesKt.enumEntries(values());
}
