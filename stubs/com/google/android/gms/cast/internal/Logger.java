/*
 * Stand-in for the Cast library (com.google.android.gms:play-services-cast-framework, not served
 * by any registry here): its logger, which writes to the Android log. No Cast device or service is reached.
 */
package com.google.android.gms.cast.internal;

import android.util.Log;

public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void w(String message, Object... args) {
        // Args are appended as a list here, not formatted into message as the Cast library's
        // Logger does.
        Log.w(tag, message + (args.length > 0 ? " " + java.util.Arrays.toString(args) : ""));
    }
}
