package common;

import android.os.Looper;

/**
 * Checks the cast controller makes on its callers.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Throws IllegalStateException with message when called off the main thread.
     */
    public static void checkMainThread(String message) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Returns value, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}
