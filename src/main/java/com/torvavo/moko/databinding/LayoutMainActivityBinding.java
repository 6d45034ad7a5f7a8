/*
 * Gives typed access to the views of the main activity layout, so callers use final fields instead
 * of repeated id lookups. Either inflate overload builds the tree from
 * R.layout.layout_main_activity and hands its root to bind. bind resolves each child by id and
 * returns a binding holding all of them, or throws and names the first id it could not find. The
 * root must be a DrawerLayout. That one object backs both the private rootView, which getRoot
 * returns, and the public drawerLayout field.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.torvavo.moko.R;

public final class LayoutMainActivityBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView greetingText;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final FrameLayout popupHolder;

  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final FrameLayout rootFragment;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout unity;

  /**
   * Private, so every instance comes from bind, which has already checked that none of these
   * arguments is null.
   */
  private LayoutMainActivityBinding(@NonNull DrawerLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull BottomNavigationView bottomNavigation,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull DrawerLayout drawerLayout,
      @NonNull TextView greetingText, @NonNull NavigationView navView,
      @NonNull FrameLayout popupHolder, @NonNull CoordinatorLayout root,
      @NonNull FrameLayout rootFragment, @NonNull Toolbar toolbar, @NonNull FrameLayout unity) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.bottomNavigation = bottomNavigation;
    this.collapsingToolbar = collapsingToolbar;
    this.drawerLayout = drawerLayout;
    this.greetingText = greetingText;
    this.navView = navView;
    this.popupHolder = popupHolder;
    this.root = root;
    this.rootFragment = rootFragment;
    this.toolbar = toolbar;
    this.unity = unity;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build LayoutParams from, so layout attributes on
    // the XML root element are dropped; use the three-argument overload with a parent to keep
    // them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the inflater returns the new root rather than the
    // parent; attaching is done by addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMainActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in a fixed order, and that order decides which id is reported when several are
      // missing: with both app_bar and toolbar absent, this first break fires and the message
      // names app_bar.
      id = R.id.app_bar;
      // findChildViewById searches below rootView, not rootView itself, and the assignment casts
      // the result, so a view of another class under this id throws ClassCastException instead of
      // reaching the break.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      // The drawer is the root itself, not a child, so it is taken by cast rather than by lookup;
      // a root of another type throws ClassCastException here, but only after app_bar,
      // bottom_navigation and collapsing_toolbar have been found.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.greeting_text;
      TextView greetingText = ViewBindings.findChildViewById(rootView, id);
      if (greetingText == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.popup_holder;
      FrameLayout popupHolder = ViewBindings.findChildViewById(rootView, id);
      if (popupHolder == null) {
        break missingId;
      }

      id = R.id.root;
      CoordinatorLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.root_fragment;
      FrameLayout rootFragment = ViewBindings.findChildViewById(rootView, id);
      if (rootFragment == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.unity;
      FrameLayout unity = ViewBindings.findChildViewById(rootView, id);
      if (unity == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null, so each constructor argument meets
      // its @NonNull mark.
      return new LayoutMainActivityBinding((DrawerLayout) rootView, appBar, bottomNavigation,
          collapsingToolbar, drawerLayout, greetingText, navView, popupHolder, root, rootFragment,
          toolbar, unity);
    }
    // getResourceName gives the package:type/entry form, so a missing app_bar reads "Missing
    // required view with ID: com.torvavo.moko:id/app_bar".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means inflate and bind never hand back a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
