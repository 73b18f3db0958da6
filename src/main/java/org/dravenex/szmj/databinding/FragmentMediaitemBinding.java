/*
 * Binds one audio list row: album art, title, subtitle, a state icon and a download icon. inflate
 * builds the row and, when asked, adds it to the parent, then hands it to bind. bind looks up each
 * child by id and throws, naming the id, on the first one missing.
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
 * Holds the views of R.layout.fragment_mediaitem, one row of an audio list.
 */
public final class FragmentMediaitemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView albumArt;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ImageView itemState;

  @NonNull
  public final ImageView ivDownload;

  private FragmentMediaitemBinding(@NonNull View rootView, @NonNull ImageView albumArt,
      @NonNull TextView title, @NonNull TextView subtitle, @NonNull ImageView itemState,
      @NonNull ImageView ivDownload) {
    this.rootView = rootView;
    this.albumArt = albumArt;
    this.title = title;
    this.subtitle = subtitle;
    this.itemState = itemState;
    this.ivDownload = ivDownload;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so the row's own root comes back; it is added to parent
    // only when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_mediaitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaitemBinding bind(@NonNull View rootView) {
    int id;
    // Each break jumps to the throw below, with id left on the view that was not found.
    missingId: {
      id = R.id.albumArt;
      ImageView albumArt = ViewBindings.findChildViewById(rootView, id);
      if (albumArt == null) {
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

      id = R.id.itemState;
      ImageView itemState = ViewBindings.findChildViewById(rootView, id);
      if (itemState == null) {
        break missingId;
      }

      id = R.id.ivDownload;
      ImageView ivDownload = ViewBindings.findChildViewById(rootView, id);
      if (ivDownload == null) {
        break missingId;
      }

      // The root is kept as a plain View, so any root view type is accepted here.
      return new FragmentMediaitemBinding(rootView, albumArt, title, subtitle, itemState, ivDownload);
    }
    // Reached only through a break; the message carries the missing view's full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
