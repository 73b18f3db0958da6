/*
 * Binds the activity_main layout: a DrawerLayout root holding an included app bar view and a
 * NavigationView. bind looks each child up under the root, binds the include through
 * ContentMainBinding, and throws a NullPointerException naming the first id it fails to find.
 * inflate only creates the tree and delegates to bind.
 */
package org.dravenex.szmj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;

import org.s112.szmj.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Same object as rootView; bind fills both from the one cast root.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * Binding of the view found under incAppBarMain, built by ContentMainBinding.bind; the field
   * name differs from the id.
   */
  @NonNull
  public final ContentMainBinding appBarMain;

  /**
   * Looked up under the id nav_view.
   */
  @NonNull
  public final NavigationView navigationView;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull ContentMainBinding appBarMain, @NonNull NavigationView navigationView) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.appBarMain = appBarMain;
    this.navigationView = navigationView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent only lends layout params; attaching happens by
    // hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type fails with ClassCastException
      // rather than the missing-view error.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.incAppBarMain;
      View incAppBarMain = ViewBindings.findChildViewById(rootView, id);
      if (incAppBarMain == null) {
        break missingId;
      }
      // The include is bound before nav_view is checked, so its own checks run first and can throw
      // before nav_view is looked at.
      ContentMainBinding binding_incAppBarMain = ContentMainBinding.bind(incAppBarMain);

      id = R.id.nav_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, drawerLayout, binding_incAppBarMain,
          navigationView);
    }
    // Reached only through a break; id then names incAppBarMain or nav_view, whichever lookup
    // failed.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
