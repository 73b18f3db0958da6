/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the session manager, which keeps its listeners; no session is ever current. No Cast device or service is reached.
 */
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener> listeners = new ArrayList<>();

    public CastSession getCurrentCastSession() {
        return null;
    }

    /**
     * The type is ignored and listeners are never called, unlike the library's.
     */
    public void addSessionManagerListener(SessionManagerListener listener, Class<?> type) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener listener, Class<?> type) {
        listeners.remove(listener);
    }
}
