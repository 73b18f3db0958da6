/*
 * Wraps an inflated fragment_web_view view whose root must be a RelativeLayout. bind casts the
 * root, then looks up the progress bar, web view container, web view, full-screen layout and
 * loading include in that order. It stops at the first missing id and throws with that id's name.
 * The loading include is bound through LoadingStateBinding.bind, which checks its own children.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.s112.szmj.R;
import org.dravenex.szmj.extend.VideoEnabledWebView;

/**
 * Holds the views of R.layout.fragment_web_view, the bookmark reader. rootLayout and getRoot()
 * are the same view; container is the web view's parent.
 */
public final class FragmentWebViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView, taken from the one cast in bind.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayoutCompat container;

  @NonNull
  public final VideoEnabledWebView webView;

  @NonNull
  public final RelativeLayout fullscreenLayout;

  @NonNull
  public final LoadingStateBinding loadingState;

  private FragmentWebViewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rootLayout, @NonNull ProgressBar progressBar,
      @NonNull LinearLayoutCompat container, @NonNull VideoEnabledWebView webView,
      @NonNull RelativeLayout fullscreenLayout, @NonNull LoadingStateBinding loadingState) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.progressBar = progressBar;
    this.container = container;
    this.webView = webView;
    this.fullscreenLayout = fullscreenLayout;
    this.loadingState = loadingState;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another class throws ClassCastException
      // rather than the missing-view exception.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      // The id here, not the field name, is what the layout must declare.
      id = R.id.webProgressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayoutCompat container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.webView;
      // The view's class comes only from the declared variable type. A plain WebView under this id
      // would fail with ClassCastException at this assignment, not with the missing-view message.
      VideoEnabledWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.fullscreenLayout;
      RelativeLayout fullscreenLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLayout == null) {
        break missingId;
      }

      id = R.id.incLoading;
      View incLoading = ViewBindings.findChildViewById(rootView, id);
      if (incLoading == null) {
        break missingId;
      }
      LoadingStateBinding binding_incLoading = LoadingStateBinding.bind(incLoading);

      // rootView is cast a second time here; it is the same instance as rootLayout.
      return new FragmentWebViewBinding((RelativeLayout) rootView, rootLayout, progressBar,
          container, webView, fullscreenLayout, binding_incLoading);
    }
    // Reached only by a break, with id holding the lookup that returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
