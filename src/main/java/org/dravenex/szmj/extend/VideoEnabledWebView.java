/*
 * Adds no behavior to WebView; the three constructors let it be built in code or inflated from
 * layout XML, with or without a default style attribute, and each passes straight to super.
 */
package org.dravenex.szmj.extend;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView, whose videos VideoEnabledWebChromeClient shows full screen.
 */
public class VideoEnabledWebView extends WebView {
    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
