/*
 * Binds the bookmark list layout, whose root view is the RecyclerView itself, so getRoot and list
 * return the same object.
 */
package org.dravenex.szmj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import org.s112.szmj.R;

/**
 * Holds the views of R.layout.fragment_bookmark_list, whose root is the list itself.
 */
public final class FragmentBookmarkListBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView list;

  private FragmentBookmarkListBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookmarkListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so the root, not the parent, comes back; it is added by
    // hand when asked. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_bookmark_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookmarkListBinding bind(@NonNull View rootView) {
    // No lookup by id: the cast throws ClassCastException if the root is not a RecyclerView.
    return new FragmentBookmarkListBinding((RecyclerView) rootView, (RecyclerView) rootView);
  }
}
