/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): a cast session, its remote media client and its mute state. No Cast device or service is reached.
 */
package com.google.android.gms.cast.framework;

import java.io.IOException;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private boolean mute;

    public RemoteMediaClient getRemoteMediaClient() {
        return null;
    }

    public boolean isMute() {
        return mute;
    }

    /**
     * Only stores it; the library sends it to the device.
     */
    public void setMute(boolean mute) throws IOException {
        this.mute = mute;
    }
}
