/*
 * Passes each ready bitmap unchanged to CastMediaSession.setBitmap for the wrapped session with
 * the argument 3, without the conversion step.
 */
package app.cast.listeners;

import android.graphics.Bitmap;

final class BitmapTargetListener implements BitmapReadyListener {
    final CastMediaSession target;

BitmapTargetListener(CastMediaSession mediaSession) {
        this.target = mediaSession;
    }

    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        CastMediaSession.setBitmap(this.target, bitmap, 3);
    }
}
