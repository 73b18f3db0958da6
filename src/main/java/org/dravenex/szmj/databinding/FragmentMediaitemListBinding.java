/*
 * Wraps an inflated fragment_mediaitem_list view. inflate builds the view tree and hands it to
 * bind, which finds the list, the loading include and the now-playing include by id, and fails
 * fast if any is missing. The two includes are bound through LoadingStateBinding.bind and
 * NowPlayingBinding.bind, so their own required children are checked too. The object only holds
 * references and owns no state beyond the views.
 */
package org.dravenex.szmj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.s112.szmj.R;

/**
 * Holds the views of R.layout.fragment_mediaitem_list: an audio list with its loading overlay
 * and the now-playing bar.
 */
public final class FragmentMediaitemListBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LoadingStateBinding loadingState;

  @NonNull
  public final NowPlayingBinding nowPlaying;

  private FragmentMediaitemListBinding(@NonNull View rootView, @NonNull RecyclerView list,
      @NonNull LoadingStateBinding loadingState, @NonNull NowPlayingBinding nowPlaying) {
    this.rootView = rootView;
    this.list = list;
    this.loadingState = loadingState;
    this.nowPlaying = nowPlaying;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaitemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and adds the view by hand afterwards, so the same root View is
    // returned whether or not it joins parent; with attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_mediaitem_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaitemListBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id tried, so a break out of this block names the first missing view
    // in the exception.
    missingId: {
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.incLoading;
      View incLoading = ViewBindings.findChildViewById(rootView, id);
      if (incLoading == null) {
        break missingId;
      }
      LoadingStateBinding binding_incLoading = LoadingStateBinding.bind(incLoading);

      id = R.id.nowPlaying;
      View nowPlaying = ViewBindings.findChildViewById(rootView, id);
      if (nowPlaying == null) {
        break missingId;
      }
      NowPlayingBinding binding_nowPlaying = NowPlayingBinding.bind(nowPlaying);

      return new FragmentMediaitemListBinding(rootView, list, binding_incLoading, binding_nowPlaying);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
