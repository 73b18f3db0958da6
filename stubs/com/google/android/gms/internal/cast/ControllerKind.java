/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): the kinds of controller the library counts. No Cast device or service is reached.
 */
package com.google.android.gms.internal.cast;

public enum ControllerKind {
    UI_MEDIA_CONTROLLER,
    PAUSE_CONTROLLER,
    SEEK_CONTROLLER
}
