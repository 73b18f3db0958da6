/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the listener of seek bar drags. No Cast device or service is reached.
 */
package com.google.android.gms.internal.cast;

public interface uff9euff9e_2 {
    void ˉ(long position);

    void ˈ(boolean trackingEnded);
}
