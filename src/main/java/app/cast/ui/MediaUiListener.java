/*
 * Base for view controllers driven by UIMediaController, keeping the connected session's
 * RemoteMediaClient for subclasses to read through the protected getter. Status and request hooks
 * do nothing by default; connect stores the client, or null for a null session, and end clears it.
 */
package app.cast.ui;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public abstract class MediaUiListener {
    private RemoteMediaClient remoteMediaClient;

    protected RemoteMediaClient getRemoteMediaClient() {
        return this.remoteMediaClient;
    }

    public void onMediaStatusUpdated() {
    }

    public void onRemoteRequest() {
    }

    public void onSessionConnected(CastSession castSession) {
        RemoteMediaClient client;
        if(castSession != null) {
            client = castSession.getRemoteMediaClient();
        }
        else {
            client = null;
        }

        this.remoteMediaClient = client;
    }

    /**
     * getRemoteMediaClient returns null from here until the next connect.
     */
    public void onSessionEnded() {
        this.remoteMediaClient = null;
    }
}
