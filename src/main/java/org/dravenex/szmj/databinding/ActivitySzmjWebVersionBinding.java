/*
 * Binds the activity_szmj_web_version layout: a RelativeLayout root holding a fullscreen layout, a
 * non-video layout, a progress bar, a toolbar and a VideoEnabledWebView. bind looks these up in a
 * fixed order, stops at the first one not found and throws a NullPointerException naming its id.
 * Otherwise it stores them with the root in final fields, keeping the root twice, as rootView and
 * rootLayout. inflate builds the tree and hands its root to bind.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.s112.szmj.R;
import org.dravenex.szmj.extend.VideoEnabledWebView;

public final class ActivitySzmjWebVersionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found under the id fullscreenLayout.
   */
  @NonNull
  public final RelativeLayout fullscreenLayout;

  /**
   * Found under the id nonVideoLayout.
   */
  @NonNull
  public final LinearLayoutCompat nonVideoLayout;

  /**
   * Found under the id pbWebviewLoadingProgress, so renaming that id means changing the lookup in
   * bind.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Same object as rootView, taken from the cast root rather than from a lookup.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Found under the id webView and typed as VideoEnabledWebView, so the layout must declare that
   * class for the generic lookup to hand back the right type.
   */
  @NonNull
  public final VideoEnabledWebView webView;

  private ActivitySzmjWebVersionBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout fullscreenLayout, @NonNull LinearLayoutCompat nonVideoLayout,
      @NonNull ProgressBar progressBar, @NonNull RelativeLayout rootLayout,
      @NonNull Toolbar toolbar, @NonNull VideoEnabledWebView webView) {
    this.rootView = rootView;
    this.fullscreenLayout = fullscreenLayout;
    this.nonVideoLayout = nonVideoLayout;
    this.progressBar = progressBar;
    this.rootLayout = rootLayout;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySzmjWebVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySzmjWebVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent only lends layout params; attaching is done by
    // hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_szmj_web_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySzmjWebVersionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a RelativeLayout fails with
      // ClassCastException before any id is checked.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      // Lookups run fullscreenLayout, nonVideoLayout, pbWebviewLoadingProgress, toolbar, webView;
      // when several are missing, only the first in this order is reported.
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

      // The field is called progressBar but the layout id is pbWebviewLoadingProgress.
      id = R.id.pbWebviewLoadingProgress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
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

      // Reached only once all five lookups succeed; the root is passed both as rootView and as
      // rootLayout.
      return new ActivitySzmjWebVersionBinding((RelativeLayout) rootView, fullscreenLayout,
          nonVideoLayout, progressBar, rootLayout, toolbar, webView);
    }
    // Reached only through a break, with id naming the first view that could not be found.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
