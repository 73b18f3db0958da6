/*
 * Binds the activity_player_zb1 layout, a ConstraintLayout root with an included loading-state
 * view and an ExoVideoView. bind finds incLoading, builds its LoadingStateBinding, then finds
 * videoView, and stores both with the root. The first lookup that fails ends binding with a
 * NullPointerException naming its id; inflate builds the tree and hands the root to bind.
 */
package org.dravenex.szmj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.s112.szmj.R;
import org.dravenex.szmj.exoplayer.ui.ExoVideoView;

public final class ActivityPlayerZb1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Built from the included view with id incLoading, not from an id named loadingState.
   */
  @NonNull
  public final LoadingStateBinding loadingState;

  @NonNull
  public final ExoVideoView videoView;

  private ActivityPlayerZb1Binding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingStateBinding loadingState, @NonNull ExoVideoView videoView) {
    this.rootView = rootView;
    this.loadingState = loadingState;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerZb1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerZb1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent only lends layout params; attaching is done
    // below and throws on a null parent.
    View root = inflater.inflate(R.layout.activity_player_zb1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerZb1Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // incLoading is looked up first, so it is the id reported when both views are missing.
      id = R.id.incLoading;
      View incLoading = ViewBindings.findChildViewById(rootView, id);
      if (incLoading == null) {
        break missingId;
      }
      // The include is bound before videoView is searched, so a fault inside it is reported first.
      LoadingStateBinding binding_incLoading = LoadingStateBinding.bind(incLoading);

      id = R.id.videoView;
      ExoVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ConstraintLayout.
      return new ActivityPlayerZb1Binding((ConstraintLayout) rootView, binding_incLoading,
          videoView);
    }
    // Reached only through a break, with id left at the failed lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
