/*
 * Holds process-wide settings as mutable static fields. The class cannot be instantiated, and any
 * change is seen by whatever reads the field next.
 */
package config;

public final class AppConfig {
    /**
     * Longest gap between taps that still counts them as one multi-tap.
     */
    public static long doubleClickIntervalMs = 300;

    /**
     * True keeps the players' loading spinner hidden.
     */
    public static boolean loadingHidden = false;

    private AppConfig() {
    }
}
