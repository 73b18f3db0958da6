/*
 * Wraps an inflated item_zxys_category view whose root is a single TextView, so bind only casts
 * and needs no lookups.
 */
package org.dravenex.szmj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.s112.szmj.R;

/**
 * Holds the views of R.layout.item_zxys_category, a group header of the media list, whose root is
 * the header's text.
 */
public final class ItemZxysCategoryBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * The same TextView as rootView, so setting its text sets the header.
   */
  @NonNull
  public final TextView category;

  private ItemZxysCategoryBinding(@NonNull TextView rootView, @NonNull TextView category) {
    this.rootView = rootView;
    this.category = category;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemZxysCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since the root is added by addView.
    View root = inflater.inflate(R.layout.item_zxys_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemZxysCategoryBinding bind(@NonNull View rootView) {
    // The root is cast twice to fill both fields; a root that is not a TextView throws
    // ClassCastException.
    return new ItemZxysCategoryBinding((TextView) rootView, (TextView) rootView);
  }
}
