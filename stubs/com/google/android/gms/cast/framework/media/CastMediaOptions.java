/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the media options, naming the expanded controls activity. No Cast device or service is reached.
 */
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private final String activityClassName;

    /**
     * The library builds these through CastMediaOptions.Builder.
     */
    public CastMediaOptions(String activityClassName) {
        this.activityClassName = activityClassName;
    }

    public String getExpandedControllerActivityClassName() {
        return activityClassName;
    }
}
