package app.cast.ui;

import castframework.CastSession;

/**
 * Base for bound view controllers. It holds the remote media client of the connected session, or
 * null when there is none.
 */
public abstract class MediaUiListener {
    private com.google.android.gms.cast.framework.media.u2ca_2 session;

    protected com.google.android.gms.cast.framework.media.u2ca_2 getSession() {
        return this.session;
    }

    public void onMediaStatusUpdated() {
    }

    public void onRemoteRequest() {
    }

    /**
     * A null session clears the stored client instead of leaving the previous one in place.
     */
    public void onSessionConnected(CastSession castSession) {
        com.google.android.gms.cast.framework.media.u2ca_2 client;
        if(castSession != null) {
            client = castSession.getRemoteMediaClient();
        }
        else {
            client = null;
        }

        this.session = client;
    }

    /**
     * getSession returns null from here until the next connect.
     */
    public void onSessionEnded() {
        this.session = null;
    }
}
