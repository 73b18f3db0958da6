/*
 * Eight source types, from LOCAL and IP versions to history and fan kinds, with an entries list.
 */
package app.net;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SourceType {
    LOCAL,
    IPv4,
    IPv6,
    NewXlogo,
    NewXlogoPageID,
    MEDIA_BROWSER,
    HIST_CF,
    FAN_YM;

    private static final EnumEntries<SourceType> entries = EnumEntriesKt.enumEntries(values());
}
