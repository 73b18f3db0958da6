/*
 * Two index variants, INDEX_SIMPLE and INDEX_STANDARD, plus a Kotlin-style entries list of both.
 */
package app.download.event;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum IndexType {
    INDEX_SIMPLE,
    INDEX_STANDARD;

    private static final EnumEntries<IndexType> entries = EnumEntriesKt.enumEntries(values());
}
