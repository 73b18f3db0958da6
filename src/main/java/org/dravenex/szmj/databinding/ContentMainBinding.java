/*
 * Binds the views of the home page layout to typed fields in one step. bind looks up each required
 * child by id in a fixed order. On the first missing view it throws an error naming that id;
 * otherwise it casts the root to RelativeLayout and builds the binding.
 */
package org.dravenex.szmj.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.s112.szmj.R;
import org.dravenex.szmj.extend.VideoEnabledWebView;

/**
 * Holds the views of R.layout.content_main, the home screen's page.
 */
public final class ContentMainBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; the four public fields are views found inside it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayoutCompat nonVideoLayout;

  @NonNull
  public final RelativeLayout fullscreenLayout;

  @NonNull
  public final VideoEnabledWebView webView;

  private ContentMainBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar progressBar,
      @NonNull LinearLayoutCompat nonVideoLayout, @NonNull RelativeLayout fullscreenLayout,
      @NonNull VideoEnabledWebView webView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.nonVideoLayout = nonVideoLayout;
    this.fullscreenLayout = fullscreenLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block: each break jumps straight to the throw below, with id still holding the
    // view that was not found.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.nonVideoLayout;
      LinearLayoutCompat nonVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (nonVideoLayout == null) {
        break missingId;
      }

      id = R.id.fullscreenLayout;
      RelativeLayout fullscreenLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLayout == null) {
        break missingId;
      }

      id = R.id.webView;
      VideoEnabledWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout, or the cast throws ClassCastException.
      return new ContentMainBinding((RelativeLayout) rootView, progressBar, nonVideoLayout,
          fullscreenLayout, webView);
    }
    // Reached only through a break. getResourceName gives the id's full resource name for the
    // message.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
