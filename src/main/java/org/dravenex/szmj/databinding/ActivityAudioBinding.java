/*
 * Binds the activity_audio layout: inflate builds the view tree and hands its root to bind. bind
 * finds the fragment container and the included loading-state view, wraps the include in its own
 * LoadingStateBinding and stores both in final fields. The root must be a ConstraintLayout, and a
 * missing child ends binding with a NullPointerException naming that child's resource id.
 */
package org.dravenex.szmj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.s112.szmj.R;

public final class ActivityAudioBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final LoadingStateBinding incLoading;

  private ActivityAudioBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull LoadingStateBinding incLoading) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.incLoading = incLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAudioBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only lends layout params; attaching is
    // done by hand below. attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.activity_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAudioBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id holding the view that was not
    // found, and the exception after the block reports it.
    missingId: {
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.incLoading;
      View incLoading = ViewBindings.findChildViewById(rootView, id);
      if (incLoading == null) {
        break missingId;
      }
      // The include's root is bound on its own so its inner views are checked too; a failure there
      // throws from LoadingStateBinding.bind.
      LoadingStateBinding binding_incLoading = LoadingStateBinding.bind(incLoading);

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when both
      // children were found.
      return new ActivityAudioBinding((ConstraintLayout) rootView, fragmentContainer,
          binding_incLoading);
    }
    // Reached only through a break; getResourceName turns the int id into its resource name for
    // the message.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
