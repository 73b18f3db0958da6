/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the listener of session events. No Cast device or service is reached.
 */
package castframework;

public interface SessionManagerListener {
    void ʻ(Session session, String sessionId);

    void ˆ(Session session);

    void ˈ(Session session, boolean wasSuspended);

    void ˉ(Session session, int error);

    void ˊ(Session session, int error);

    void ˋ(Session session, int reason);

    void ˎ(Session session);

    void ˏ(Session session, String sessionId);

    void ˑ(Session session, int error);
}
