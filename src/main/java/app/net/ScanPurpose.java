/*
 * Three scan purposes, for media, browser and QR code, with a Kotlin-style entries list.
 */
package app.net;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ScanPurpose {
    FOR_MEDIA,
    FOR_BROWSER,
    FOR_QRCODE;

    private static final EnumEntries<ScanPurpose> entries = EnumEntriesKt.enumEntries(values());
}
