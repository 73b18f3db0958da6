/*
 * Three link kinds, CF, IP and FAN, with a Kotlin-style entries list.
 */
package app.net;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LinkKind {
    CF, IP, FAN;

    private static final EnumEntries<LinkKind> entries = EnumEntriesKt.enumEntries(values());
}
