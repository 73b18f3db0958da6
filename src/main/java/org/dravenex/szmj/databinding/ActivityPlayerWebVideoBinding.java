/*
 * Binds the activity_player_web_video layout: a FrameLayout root containing an
 * ExoVideoViewForWebVideo with id evvWebVideo. bind finds that view and throws a
 * NullPointerException naming the id when it is missing. Otherwise it stores the root twice, as
 * rootView and as frameLayout.
 */
package org.dravenex.szmj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.s112.szmj.R;
import org.dravenex.szmj.exoplayer.ui.ExoVideoViewForWebVideo;

public final class ActivityPlayerWebVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView, not a separate child.
   */
  @NonNull
  public final FrameLayout frameLayout;

  /**
   * Found under the id evvWebVideo, not under an id matching this field's name.
   */
  @NonNull
  public final ExoVideoViewForWebVideo videoView;

  /**
   * Parameters put videoView before frameLayout, unlike the field order, so arguments must follow
   * this order.
   */
  private ActivityPlayerWebVideoBinding(@NonNull FrameLayout rootView,
      @NonNull ExoVideoViewForWebVideo videoView, @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.videoView = videoView;
    this.frameLayout = frameLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerWebVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerWebVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent only lends layout params; addView below
    // attaches on request and throws if parent is null.
    View root = inflater.inflate(R.layout.activity_player_web_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerWebVideoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.evvWebVideo;
      ExoVideoViewForWebVideo videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The root itself serves as frameLayout, so no lookup or id check applies; a non-FrameLayout
      // root throws ClassCastException here.
      FrameLayout frameLayout = (FrameLayout) rootView;

      return new ActivityPlayerWebVideoBinding((FrameLayout) rootView, videoView, frameLayout);
    }
    // Reached only when evvWebVideo is not found.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
