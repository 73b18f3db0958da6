/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the library's usage count, kept here in memory. No Cast device or service is reached.
 */
package com.google.android.gms.internal.cast;

import java.util.EnumMap;
import java.util.Map;

public final class UsageCounter {
    private static final Map<ControllerKind, Integer> counts = new EnumMap<>(ControllerKind.class);

    public static synchronized void count(ControllerKind kind) {
        counts.merge(kind, 1, Integer::sum);
    }
}
