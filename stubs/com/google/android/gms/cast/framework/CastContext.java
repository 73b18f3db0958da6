/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the cast context; without Google Play services getSharedInstanceOrNull gives none. No Cast device or service is reached.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastContext {
    private static CastContext shared;
    private final SessionManager sessionManager = new SessionManager();

    /**
     * The cast context if the Cast service can be had, else null: here always null.
     */
    public static CastContext getSharedInstanceOrNull(Context context) {
        return null;
    }

    /**
     * Makes a bare instance; the library's method also checks the main thread and the app's
     * options provider.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (shared == null) {
            shared = new CastContext();
        }
        return shared;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public CastOptions getCastOptions() {
        return new CastOptions();
    }

    public static class CastOptions {
        public CastMediaOptions getCastMediaOptions() {
            return null;
        }
    }
}
