/*
 * Receives a ready bitmap, runs it through CastMediaSession.convertBitmap and passes the result to
 * CastMediaSession.setBitmap for the wrapped session with the argument 0.
 */
package app.cast.listeners;

import android.graphics.Bitmap;

final class BitmapDisplayListener implements BitmapReadyListener {
    final CastMediaSession target;

BitmapDisplayListener(CastMediaSession mediaSession) {
        this.target = mediaSession;
    }

    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        CastMediaSession.setBitmap(this.target, CastMediaSession.convertBitmap(bitmap), 0);
    }
}
