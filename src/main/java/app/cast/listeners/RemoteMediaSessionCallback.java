/*
 * Routes media-session transport callbacks to the remote media client of the owning
 * CastMediaSession. Play, pause and the play or pause media keys all call togglePlayback, so the
 * outcome follows the remote player's current state, not which command arrived. Seek requests
 * carry only the target position in MediaSeekOptions.
 */
package app.cast.listeners;

import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.google.android.gms.cast.MediaSeekOptions;

final class RemoteMediaSessionCallback extends MediaSessionCompat.Callback {
    final CastMediaSession owner;

RemoteMediaSessionCallback(CastMediaSession mediaSession) {
        this.owner = mediaSession;
    }

    @Override
    public final void onPlay() {
        CastMediaSession.getRemoteMediaClient(this.owner).togglePlayback();
    }

    @Override
    public final void onPause() {
        CastMediaSession.getRemoteMediaClient(this.owner).togglePlayback();
    }

    @Override
    public final void onSeekTo(long position) {
        MediaSeekOptions.Builder builder = new MediaSeekOptions.Builder();
        builder.setPosition(position);
        CastMediaSession.getRemoteMediaClient(this.owner).seek(builder.build());
    }

    @Override
    public final boolean onMediaButtonEvent(Intent intent) {
        KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
        if(keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY)) {
            CastMediaSession.getRemoteMediaClient(this.owner).togglePlayback();
        }

        // Returns true for every intent, so the event counts as handled even with no key event or
        // a key such as KEYCODE_MEDIA_NEXT.
        return true;
    }
}
