/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the remote media client of a session, with no media loaded. No Cast device or service is reached.
 */
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

import castcore.MediaSeekOptions;

public class u2ca_2 {
    private final List<u2bc_2> listeners = new ArrayList<>();

    /**
     * Told when the client's status, metadata, queue or preload change.
     */
    public interface u2bc_2 {
        void ʽ();

        void ʼ();

        void ʾ();

        void ʿ();

        void י();

        void ـ();
    }

    public void ʼ(u2bc_2 listener) {
        listeners.add(listener);
    }

    public void ˆˆ(u2bc_2 listener) {
        listeners.remove(listener);
    }

    /**
     * True while media is loaded: never here.
     */
    public boolean ᐧ() {
        return false;
    }

    public boolean ᵎ() {
        return false;
    }

    public boolean ʻˑ() {
        return false;
    }

    public long ˈ() {
        return 0L;
    }

    public void ˋˋ(long position) {
    }

    public void ˏˏ(MediaSeekOptions options) {
    }

    public void ʼʼ(Object customData) {
    }

    public void ʽʽ(Object customData) {
    }

    public void ᵢᵢ() {
    }
}
