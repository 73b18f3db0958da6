/*
 * Wraps an inflated item_recyclerview view whose root is the RecyclerView itself, so bind does no
 * child lookup and can never report a missing view.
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
 * Holds the views of R.layout.item_recyclerview, whose root is the list itself.
 */
public final class ItemRecyclerviewBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * Always the same instance as rootView and getRoot().
   */
  @NonNull
  public final RecyclerView recyclerView;

  private ItemRecyclerviewBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so addView below decides attachment; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.item_recyclerview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerviewBinding bind(@NonNull View rootView) {
    // Both arguments are the root cast twice; a root of another class throws ClassCastException
    // here.
    return new ItemRecyclerviewBinding((RecyclerView) rootView, (RecyclerView) rootView);
  }
}
