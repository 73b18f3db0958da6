/*
 * Two protocols, HTTPS and HTTP, each mapped by getHash to its own fixed 40-character hexadecimal
 * string.
 */
package app.net;

import app.error.UnknownCaseException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Protocol {
    HTTPS,
    HTTP;

    private static final EnumEntries<Protocol> entries = EnumEntriesKt.enumEntries(values());

    public final String getHash() {
        String hash = "";
        // Any constant without a listed case falls to default and throws UnknownCaseException
        // rather than returning the empty string.
        switch (this) {
            case HTTPS : hash = "9682e4ff7d490bf8c8a4ec46b6cff5a205671a49"; break;
            case HTTP  : hash = "8b09b4ce57519f8a0208d0abe4ccc24b0181e349"; break;
            default    : throw new UnknownCaseException();
        }
        return hash;
    }
}
