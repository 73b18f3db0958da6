/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): a session with a device. No Cast device or service is reached.
 */
package com.google.android.gms.cast.framework;

public abstract class Session {
    /**
     * Always false here, with no device.
     */
    public boolean isConnected() {
        return false;
    }
}
