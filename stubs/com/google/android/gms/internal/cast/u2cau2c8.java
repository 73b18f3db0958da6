/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the library's usage count, kept here in memory. No Cast device or service is reached.
 */
package com.google.android.gms.internal.cast;

import java.util.EnumMap;
import java.util.Map;

public final class u2cau2c8 {
    private static final Map<u2c8ufe73_2, Integer> counts = new EnumMap<>(u2c8ufe73_2.class);

    public static synchronized void ʾ(u2c8ufe73_2 kind) {
        counts.merge(kind, 1, Integer::sum);
    }
}
