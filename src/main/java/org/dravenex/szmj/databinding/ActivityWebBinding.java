/*
 * Binds the activity_web layout: a ConstraintLayout root holding a fullscreen layout, a non-video
 * layout, a progress bar, a swipe-refresh container, a toolbar and a VideoEnabledWebView. bind
 * looks these up in a fixed order, stops at the first one not found and throws a
 * NullPointerException naming its id. Otherwise it stores them with the root in final fields; the
 * root is kept twice, as rootView and rootLayout. getContentLayout returns the same object as the
 * public nonVideoLayout field.
 */
package org.dravenex.szmj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.s112.szmj.R;
import org.dravenex.szmj.extend.VideoEnabledWebView;

public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under the id fullscreenLayout.
   */
  @NonNull
  public final RelativeLayout fullscreenLayout;

  @NonNull
  public final LinearLayoutCompat nonVideoLayout;

  /**
   * Found under the id pbWebviewLoadingProgress, not under an id matching this field's name.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Same object as rootView, filled from the cast root instead of a lookup.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Found under the id swlRefresh; the field name differs from the id.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Found under the id webView and typed as VideoEnabledWebView, so the layout must declare that
   * class for the generic lookup to return it.
   */
  @NonNull
  public final VideoEnabledWebView webView;

  private ActivityWebBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout fullscreenLayout, @NonNull LinearLayoutCompat nonVideoLayout,
      @NonNull ProgressBar progressBar, @NonNull ConstraintLayout rootLayout,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull Toolbar toolbar,
      @NonNull VideoEnabledWebView webView) {
    this.rootView = rootView;
    this.fullscreenLayout = fullscreenLayout;
    this.nonVideoLayout = nonVideoLayout;
    this.progressBar = progressBar;
    this.rootLayout = rootLayout;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The page's part of the screen, which full-screen video hides.
   */
  @NonNull
  public LinearLayoutCompat getContentLayout() {
    // Same object as the public nonVideoLayout field, so changes through either reference affect
    // one view.
    return nonVideoLayout;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent only supplies layout params; addView below
    // attaches on request and throws if parent is null.
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any id is checked.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      // Lookups run fullscreenLayout, nonVideoLayout, pbWebviewLoadingProgress, swlRefresh,
      // toolbar, webView; when several are missing, only the first in this order is reported.
      id = R.id.fullscreenLayout;
      RelativeLayout fullscreenLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLayout == null) {
        break missingId;
      }

      id = R.id.nonVideoLayout;
      LinearLayoutCompat nonVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (nonVideoLayout == null) {
        break missingId;
      }

      // The layout id pbWebviewLoadingProgress fills the progressBar field.
      id = R.id.pbWebviewLoadingProgress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The layout id swlRefresh fills the swipeRefresh field.
      id = R.id.swlRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webView;
      VideoEnabledWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only once all six lookups succeed; the root is passed both as rootView and as
      // rootLayout.
      return new ActivityWebBinding((ConstraintLayout) rootView, fullscreenLayout, nonVideoLayout,
          progressBar, rootLayout, swipeRefresh, toolbar, webView);
    }
    // Reached only through a break, with id naming the first view that could not be found.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
