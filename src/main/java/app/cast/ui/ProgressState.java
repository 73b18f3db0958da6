/*
 * Tracks the furthest stream position the remote client has reported and uses it as the seek
 * maximum, while the minimum and the offset stay fixed at 0.
 */
package app.cast.ui;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * The range a cast seek may take, read from the remote media client: from 0 to the furthest
 * position the client has reached. Positions are not offset.
 */
public class ProgressState {
    public RemoteMediaClient remoteMediaClient;
    private long furthest;

    public static ProgressState create() {
        return new ProgressState();
    }

    public long getProgressOffset() {
        return 0L;
    }

    public long getMinProgress() {
        return 0L;
    }

    /**
     * The maximum only ever grows: positions 5000 then 3000 leave it at 5000. While
     * remoteMediaClient is null it returns the last value, which starts at 0.
     */
    public long getMaxProgress() {
        if (remoteMediaClient != null) {
            furthest = Math.max(furthest, remoteMediaClient.getApproximateStreamPosition());
        }
        return furthest;
    }

    /**
     * True for a position at or past the furthest one reached.
     */
    public boolean isAtLiveEdge(long position) {
        return position >= getMaxProgress() + getProgressOffset();
    }
}
