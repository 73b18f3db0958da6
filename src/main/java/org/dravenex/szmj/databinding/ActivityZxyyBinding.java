/*
 * Binds the activity_zxyy layout: a ConstraintLayout root holding a LinearLayoutCompat with id
 * content and an included loading-state view. bind casts the root, finds content and then
 * incLoading, and binds the include through LoadingStateBinding. It throws a NullPointerException
 * naming the first id it cannot find; inflate builds the tree and delegates to bind.
 */
package org.dravenex.szmj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.s112.szmj.R;

public final class ActivityZxyyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat content;

  /**
   * Built from the included view with id incLoading, not from an id named loadingState.
   */
  @NonNull
  public final LoadingStateBinding loadingState;

  /**
   * Same object as rootView, taken from the cast root rather than from a lookup.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  private ActivityZxyyBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat content, @NonNull LoadingStateBinding loadingState,
      @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.content = content;
    this.loadingState = loadingState;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityZxyyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityZxyyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent only lends layout params; attaching is done
    // below and throws on a null parent.
    View root = inflater.inflate(R.layout.activity_zxyy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityZxyyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes first, so a root of another type fails with ClassCastException before
      // content is searched.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      // content is checked before incLoading, so it is the id reported when both are missing.
      id = R.id.content;
      LinearLayoutCompat content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.incLoading;
      View incLoading = ViewBindings.findChildViewById(rootView, id);
      if (incLoading == null) {
        break missingId;
      }
      // Binding the include also checks its inner views, which can throw before this constructor
      // call is reached.
      LoadingStateBinding binding_incLoading = LoadingStateBinding.bind(incLoading);

      return new ActivityZxyyBinding((ConstraintLayout) rootView, content, binding_incLoading,
          rootLayout);
    }
    // Reached only through a break, with id left at the failed lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
