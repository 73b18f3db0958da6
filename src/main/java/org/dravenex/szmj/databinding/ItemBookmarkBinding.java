/*
 * Wraps one inflated item_bookmark row. bind looks up six children in a fixed order: icon
 * background, check icon, title, site, date and container. On the first null it breaks out of the
 * labelled block, so the thrown message names that id. The root is cast to ViewGroup only after
 * every lookup has succeeded, and the binding keeps plain references with no state of its own.
 */
package org.dravenex.szmj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.s112.szmj.R;

/**
 * Holds the views of R.layout.item_bookmark, one row of the bookmark list.
 */
public final class ItemBookmarkBinding implements ViewBinding {
  @NonNull
  private final ViewGroup rootView;

  /**
   * Kept as a plain View, so any widget type under this id is accepted.
   */
  @NonNull
  public final View iconBackground;

  @NonNull
  public final ImageView checkIcon;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView siteView;

  @NonNull
  public final TextView dateView;

  /**
   * Found by the id container among the root's children; it is a separate field from rootView even
   * though both are ViewGroups.
   */
  @NonNull
  public final ViewGroup container;

  private ItemBookmarkBinding(@NonNull ViewGroup rootView, @NonNull View iconBackground,
      @NonNull ImageView checkIcon, @NonNull TextView titleView, @NonNull TextView siteView,
      @NonNull TextView dateView, @NonNull ViewGroup container) {
    this.rootView = rootView;
    this.iconBackground = iconBackground;
    this.checkIcon = checkIcon;
    this.titleView = titleView;
    this.siteView = siteView;
    this.dateView = dateView;
    this.container = container;
  }

  @Override
  @NonNull
  public ViewGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout parameters; attaching is done by addView below, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookmarkBinding bind(@NonNull View rootView) {
    int id;
    // A break from any check below skips the return and lands on the throw, with id still set to
    // the failing lookup.
    missingId: {
      id = R.id.iconBackground;
      View iconBackground = ViewBindings.findChildViewById(rootView, id);
      if (iconBackground == null) {
        break missingId;
      }

      id = R.id.checkIcon;
      ImageView checkIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkIcon == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.siteView;
      TextView siteView = ViewBindings.findChildViewById(rootView, id);
      if (siteView == null) {
        break missingId;
      }

      id = R.id.dateView;
      TextView dateView = ViewBindings.findChildViewById(rootView, id);
      if (dateView == null) {
        break missingId;
      }

      id = R.id.container;
      ViewGroup container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The root is cast last, after all six children were found.
      return new ItemBookmarkBinding((ViewGroup) rootView, iconBackground, checkIcon, titleView,
          siteView, dateView, container);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
