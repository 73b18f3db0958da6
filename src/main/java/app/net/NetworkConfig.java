/*
 * Holds process-wide network settings as static fields, so every caller reads and writes one
 * shared copy through the static getters and setters. The two flags start true. The retry count
 * and timeout stay zero until set. The hash regex and number format are fixed constants.
 */
package app.net;

import app.text.RegexPattern;

public abstract class NetworkConfig {

    private static boolean verifying = true;
    private static boolean relayEnabled = true;
    /**
     * Both default to 0 until setMaxRetries or setTimeoutMillis is called.
     */
    private static int  maxRetries;
    private static long timeoutMillis;

    /**
     * Matches "hash": with an optional space, then a quoted 40-character run of lowercase letters
     * or digits, which group 1 captures.
     */
    private static final RegexPattern hashPattern = new RegexPattern("\"hash\": ?\"([a-z0-9]{40})\"");
    /**
     * Zero-pads an integer to six digits, so 42 formats as "000042".
     */
    private static final String numberFormat = "%06d";

    public static final boolean isVerifying() {
        return verifying;
    }

    public static final boolean isRelayEnabled() {
        return relayEnabled;
    }

    public static final int getMaxRetries() {
        return maxRetries;
    }

    public static final long getTimeoutMillis() {
        return timeoutMillis;
    }

    public static final String getNumberFormat() {
        return numberFormat;
    }

    public static final RegexPattern getHashPattern() {
        return hashPattern;
    }

    public static final void setVerifying(boolean verifying) {
        NetworkConfig.verifying = verifying;
    }

    public static final void setRelayEnabled(boolean relayEnabled) {
        NetworkConfig.relayEnabled = relayEnabled;
    }

    public static final void setMaxRetries(int maxRetries) {
        NetworkConfig.maxRetries = maxRetries;
    }

    public static final void setTimeoutMillis(long timeoutMillis) {
        NetworkConfig.timeoutMillis = timeoutMillis;
    }
}
