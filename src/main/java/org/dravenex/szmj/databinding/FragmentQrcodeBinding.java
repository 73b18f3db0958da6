/*
 * Wraps an inflated fragment_qrcode view whose root must be a ScrollView. Unlike the other
 * bindings here, bind only casts the root and the constructor does every lookup through find, one
 * view at a time in field order. The first missing id therefore throws from inside the
 * constructor, and no partial binding is ever returned. Each of the nine slots has four views with
 * the same numeric suffix, so slot N is always tvEmptyN, ivQcN, pbLoadingN and btnQcInfoN.
 */
package org.dravenex.szmj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.s112.szmj.R;

/**
 * Holds the views of R.layout.fragment_qrcode: the tips, the refresh button and, for each of
 * the nine slots N, its empty text, QR image, progress bar and link button.
 */
public final class FragmentQrcodeBinding implements ViewBinding {
  /**
   * Declared as ScrollView, so getRoot returns it without a cast; the only cast happens once, in
   * bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView tvShareTip;

  @NonNull
  public final TextView tvQcTitle;

  @NonNull
  public final Button btnRefresh;

  /**
   * tvEmpty1 to tvEmpty9, ivQc1 to ivQc9, pbLoading1 to pbLoading9 and btnQcInfo1 to btnQcInfo9
   * are the per-slot views; all are non-null once construction finishes.
   */
  @NonNull
  public final TextView tvEmpty1;

  @NonNull
  public final TextView tvEmpty2;

  @NonNull
  public final TextView tvEmpty3;

  @NonNull
  public final TextView tvEmpty4;

  @NonNull
  public final TextView tvEmpty5;

  @NonNull
  public final TextView tvEmpty6;

  @NonNull
  public final TextView tvEmpty7;

  @NonNull
  public final TextView tvEmpty8;

  @NonNull
  public final TextView tvEmpty9;

  @NonNull
  public final ImageView ivQc1;

  @NonNull
  public final ImageView ivQc2;

  @NonNull
  public final ImageView ivQc3;

  @NonNull
  public final ImageView ivQc4;

  @NonNull
  public final ImageView ivQc5;

  @NonNull
  public final ImageView ivQc6;

  @NonNull
  public final ImageView ivQc7;

  @NonNull
  public final ImageView ivQc8;

  @NonNull
  public final ImageView ivQc9;

  @NonNull
  public final ProgressBar pbLoading1;

  @NonNull
  public final ProgressBar pbLoading2;

  @NonNull
  public final ProgressBar pbLoading3;

  @NonNull
  public final ProgressBar pbLoading4;

  @NonNull
  public final ProgressBar pbLoading5;

  @NonNull
  public final ProgressBar pbLoading6;

  @NonNull
  public final ProgressBar pbLoading7;

  @NonNull
  public final ProgressBar pbLoading8;

  @NonNull
  public final ProgressBar pbLoading9;

  @NonNull
  public final Button btnQcInfo1;

  @NonNull
  public final Button btnQcInfo2;

  @NonNull
  public final Button btnQcInfo3;

  @NonNull
  public final Button btnQcInfo4;

  @NonNull
  public final Button btnQcInfo5;

  @NonNull
  public final Button btnQcInfo6;

  @NonNull
  public final Button btnQcInfo7;

  @NonNull
  public final Button btnQcInfo8;

  @NonNull
  public final Button btnQcInfo9;

  /**
   * Each assignment can throw. A layout missing R.id.ivQc5, for example, fails after tvShareTip
   * through ivQc4 have been found and before any pbLoading view is looked up.
   */
  private FragmentQrcodeBinding(@NonNull ScrollView rootView) {
    this.rootView = rootView;
    tvShareTip = find(rootView, R.id.tvShareTip);
    tvQcTitle = find(rootView, R.id.tvQcTitle);
    btnRefresh = find(rootView, R.id.btnRefresh);
    tvEmpty1 = find(rootView, R.id.tvEmpty1);
    tvEmpty2 = find(rootView, R.id.tvEmpty2);
    tvEmpty3 = find(rootView, R.id.tvEmpty3);
    tvEmpty4 = find(rootView, R.id.tvEmpty4);
    tvEmpty5 = find(rootView, R.id.tvEmpty5);
    tvEmpty6 = find(rootView, R.id.tvEmpty6);
    tvEmpty7 = find(rootView, R.id.tvEmpty7);
    tvEmpty8 = find(rootView, R.id.tvEmpty8);
    tvEmpty9 = find(rootView, R.id.tvEmpty9);
    ivQc1 = find(rootView, R.id.ivQc1);
    ivQc2 = find(rootView, R.id.ivQc2);
    ivQc3 = find(rootView, R.id.ivQc3);
    ivQc4 = find(rootView, R.id.ivQc4);
    ivQc5 = find(rootView, R.id.ivQc5);
    ivQc6 = find(rootView, R.id.ivQc6);
    ivQc7 = find(rootView, R.id.ivQc7);
    ivQc8 = find(rootView, R.id.ivQc8);
    ivQc9 = find(rootView, R.id.ivQc9);
    pbLoading1 = find(rootView, R.id.pbLoading1);
    pbLoading2 = find(rootView, R.id.pbLoading2);
    pbLoading3 = find(rootView, R.id.pbLoading3);
    pbLoading4 = find(rootView, R.id.pbLoading4);
    pbLoading5 = find(rootView, R.id.pbLoading5);
    pbLoading6 = find(rootView, R.id.pbLoading6);
    pbLoading7 = find(rootView, R.id.pbLoading7);
    pbLoading8 = find(rootView, R.id.pbLoading8);
    pbLoading9 = find(rootView, R.id.pbLoading9);
    btnQcInfo1 = find(rootView, R.id.btnQcInfo1);
    btnQcInfo2 = find(rootView, R.id.btnQcInfo2);
    btnQcInfo3 = find(rootView, R.id.btnQcInfo3);
    btnQcInfo4 = find(rootView, R.id.btnQcInfo4);
    btnQcInfo5 = find(rootView, R.id.btnQcInfo5);
    btnQcInfo6 = find(rootView, R.id.btnQcInfo6);
    btnQcInfo7 = find(rootView, R.id.btnQcInfo7);
    btnQcInfo8 = find(rootView, R.id.btnQcInfo8);
    btnQcInfo9 = find(rootView, R.id.btnQcInfo9);
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQrcodeBinding bind(@NonNull View rootView) {
    // A root that is not a ScrollView throws ClassCastException here, before any child is
    // searched.
    return new FragmentQrcodeBinding((ScrollView) rootView);
  }

  /**
   * T is inferred from the field being assigned, so the caller picks the view type and nothing
   * checks it here.
   */
  @NonNull
  private static <T extends View> T find(@NonNull View rootView, int id) {
    // The generic cast is unchecked, so a view of the wrong class surfaces as a ClassCastException
    // where the result is assigned in the constructor.
    T view = ViewBindings.findChildViewById(rootView, id);
    // Turns a missing child into the same NullPointerException text the other bindings use, naming
    // the resource in full as package:id/name.
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
