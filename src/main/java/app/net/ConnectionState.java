/*
 * Six connection states: UNCERTAIN, CHECKING, three SUCCESS variants and FAIL, listed with a
 * Kotlin-style entries list.
 */
package app.net;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ConnectionState {
    UNCERTAIN,
    CHECKING,
    SUCCESS,
    SUCCESS_RELAY,
    SUCCESS_REDIRECT,
    FAIL;

    private static final EnumEntries<ConnectionState> entries = EnumEntriesKt.enumEntries(values());
}
