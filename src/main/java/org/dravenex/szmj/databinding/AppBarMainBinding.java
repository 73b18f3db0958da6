/*
 * Exposes the CoordinatorLayout kept in rootView as the root of this view binding.
 */
package org.dravenex.szmj.databinding;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class AppBarMainBinding implements ViewBinding {
  private CoordinatorLayout rootView;

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }
}
