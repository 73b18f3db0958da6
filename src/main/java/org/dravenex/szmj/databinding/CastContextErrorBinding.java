/*
 * Exposes the TextView kept in rootView as the root of this view binding, with no child views.
 */
package org.dravenex.szmj.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class CastContextErrorBinding implements ViewBinding {
  private TextView rootView;

  @Override
  public TextView getRoot() {
    return rootView;
  }
}
