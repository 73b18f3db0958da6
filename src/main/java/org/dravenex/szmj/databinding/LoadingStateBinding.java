/*
 * Binds the views of an already inflated loading_state include. It has no inflate, so a screen's
 * binding calls bind on the include's root. bind finds the progress bar and then the message,
 * throws naming the first missing id, and casts the root to ViewGroup to use as the container.
 */
package org.dravenex.szmj.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.s112.szmj.R;

/**
 * Holds the views of R.layout.loading_state, the loading overlay that screens include with id
 * incLoading; the include's id replaces the root's, so container is the root itself. Screens name
 * its views in several ways: loadingLayout and emptyView are the container, loadingText and
 * messageText the message.
 */
public final class LoadingStateBinding implements ViewBinding {
  @NonNull
  public final ViewGroup container;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView message;

  private LoadingStateBinding(@NonNull ViewGroup container, @NonNull ProgressBar progressBar,
      @NonNull TextView message) {
    // The getters below only return these two views, so every name a screen uses reaches the same
    // objects.
    this.container = container;
    this.progressBar = progressBar;
    this.message = message;
  }

  @Override
  @NonNull
  public ViewGroup getRoot() {
    return container;
  }

  /**
   * Returns the same container as getRoot and getEmptyView, so hiding one hides all three.
   */
  @NonNull
  public ViewGroup getLoadingLayout() {
    return container;
  }

  @NonNull
  public ViewGroup getEmptyView() {
    return container;
  }

  /**
   * The same TextView as getMessageText and the message field.
   */
  @NonNull
  public TextView getLoadingText() {
    return message;
  }

  @NonNull
  public TextView getMessageText() {
    return message;
  }

  @NonNull
  public static LoadingStateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // progressBar is checked first, so when both children are absent the message names
      // progressBar.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The cast comes after both lookups, so a missing child is reported before a wrong root
      // class.
      return new LoadingStateBinding((ViewGroup) rootView, progressBar, message);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
