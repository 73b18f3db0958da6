/*
 * Pairs a RemoteMediaClient with four Bitmap slots, reached through static helpers that take the
 * session as their first argument.
 */
package app.cast.listeners;

import android.graphics.Bitmap;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * The media session of a cast: the remote media client it drives and its artwork, one bitmap a
 * slot.
 */
final class CastMediaSession {
    private final RemoteMediaClient remoteMediaClient;
    /**
     * Fixed at four entries; every slot stays null until setBitmap fills it.
     */
    private final Bitmap[] bitmaps = new Bitmap[4];

    CastMediaSession(RemoteMediaClient remoteMediaClient) {
        this.remoteMediaClient = remoteMediaClient;
    }

    static void setBitmap(CastMediaSession session, Bitmap bitmap, int slot) {
        // slot must be 0 to 3, else ArrayIndexOutOfBoundsException; a later call for the same slot
        // replaces the earlier bitmap.
        session.bitmaps[slot] = bitmap;
    }

    /**
     * A copy of bitmap in ARGB_8888, or null for null.
     */
    static Bitmap convertBitmap(Bitmap bitmap) {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    static RemoteMediaClient getRemoteMediaClient(CastMediaSession session) {
        return session.remoteMediaClient;
    }
}
