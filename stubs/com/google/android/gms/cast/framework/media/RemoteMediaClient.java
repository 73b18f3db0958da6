/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the remote media client of a session, with no media loaded. No Cast device or service is reached.
 */
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.cast.MediaSeekOptions;

public class RemoteMediaClient {
    private final List<Listener> listeners = new ArrayList<>();

    /**
     * Told when the client's status, metadata, queue or preload change.
     */
    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onPreloadStatusUpdated();

        void onAdBreakStatusUpdated();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * True while media is loaded: never here.
     */
    public boolean hasMediaSession() {
        return false;
    }

    public boolean isLiveStream() {
        return false;
    }

    public boolean hasSeekableRange() {
        return false;
    }

    public long getApproximateStreamPosition() {
        return 0L;
    }

    /**
     * Seek, pause, play and toggle do nothing and return void; the library sends each request and
     * returns a PendingResult.
     */
    public void seek(long position) {
    }

    public void seek(MediaSeekOptions options) {
    }

    public void pause(Object customData) {
    }

    public void play(Object customData) {
    }

    public void togglePlayback() {
    }
}
