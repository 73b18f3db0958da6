/*
 * One-method callback, visible only inside its package, that is handed a loaded Bitmap.
 */
package app.cast.listeners;

import android.graphics.Bitmap;

/**
 * Told when an artwork bitmap has loaded.
 */
interface BitmapReadyListener {
    void onBitmapReady(Bitmap bitmap);
}
