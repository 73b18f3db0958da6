/*
 * Wraps one inflated item_zxys_common row. bind finds picture, title, subtitle and download in
 * that order and throws on the first missing one, naming its id. The root is kept as a plain View
 * with no cast, so any root class is accepted.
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
 * Holds the views of R.layout.item_zxys_common, a media row: picture, title, subtitle and a
 * download button.
 */
public final class ItemZxysCommonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView picture;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  /**
   * Held as View, so the layout may use any widget class under this id.
   */
  @NonNull
  public final View download;

  private ItemZxysCommonBinding(@NonNull View rootView, @NonNull ImageView picture,
      @NonNull TextView title, @NonNull TextView subtitle, @NonNull View download) {
    this.rootView = rootView;
    this.picture = picture;
    this.title = title;
    this.subtitle = subtitle;
    this.download = download;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemZxysCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_zxys_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemZxysCommonBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress; a break leaves the block with it pointing at the missing
    // view.
    missingId: {
      id = R.id.picture;
      // The variable's type fixes the expected class, so a non-ImageView under R.id.picture throws
      // ClassCastException, not the missing-view error.
      ImageView picture = ViewBindings.findChildViewById(rootView, id);
      if (picture == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.download;
      View download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      // rootView is passed as is; only the four children were checked.
      return new ItemZxysCommonBinding(rootView, picture, title, subtitle, download);
    }
    // Built only when a break fired.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
