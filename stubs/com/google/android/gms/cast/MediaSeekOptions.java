/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the options of a seek. No Cast device or service is reached.
 */
package com.google.android.gms.cast;

public class MediaSeekOptions {
    /**
     * Kept without getters here; the library's class has getPosition and isSeekToInfinite.
     */
    private final long position;
    private final boolean seekToInfinite;

    MediaSeekOptions(long position, boolean seekToInfinite) {
        this.position = position;
        this.seekToInfinite = seekToInfinite;
    }

    public static class Builder {
        private long position;
        private boolean seekToInfinite;

        public Builder setPosition(long position) {
            this.position = position;
            return this;
        }

        public Builder setIsSeekToInfinite(boolean seekToInfinite) {
            this.seekToInfinite = seekToInfinite;
            return this;
        }

        public MediaSeekOptions build() {
            return new MediaSeekOptions(position, seekToInfinite);
        }
    }
}
