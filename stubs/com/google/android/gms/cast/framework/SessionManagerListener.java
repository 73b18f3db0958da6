/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the listener of session events. No Cast device or service is reached.
 */
package com.google.android.gms.cast.framework;

/**
 * Not generic here; the library's listener is typed by its session class.
 */
public interface SessionManagerListener {
    void onSessionStarted(Session session, String sessionId);

    void onSessionStarting(Session session);

    void onSessionResumed(Session session, boolean wasSuspended);

    void onSessionEnded(Session session, int error);

    void onSessionResumeFailed(Session session, int error);

    void onSessionSuspended(Session session, int reason);

    void onSessionEnding(Session session);

    void onSessionResuming(Session session, String sessionId);

    void onSessionStartFailed(Session session, int error);
}
