/*
 * Wraps a settings screen whose root view is itself the scroll container, so getRoot and the
 * settingsNestedScrollView field return the same NestedScrollView. inflate builds the layout and
 * passes it to bind, which does no child lookups and only checks and casts the root.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.torvavo.moko.R;

public final class SettingsLayoutBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final NestedScrollView settingsNestedScrollView;

  private SettingsLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull NestedScrollView settingsNestedScrollView) {
    this.rootView = rootView;
    this.settingsNestedScrollView = settingsNestedScrollView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent) {
    // Attaching is done by addView rather than by the inflater, so a true attachToParent with a
    // null root throws NullPointerException there.
    View rootView = inflater.inflate(R.layout.settings_layout, root, false);
    if (attachToParent) {
      root.addView(rootView);
    }
    return bind(rootView);
  }

  @NonNull
  public static SettingsLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class throws ClassCastException here.
    NestedScrollView settingsNestedScrollView = (NestedScrollView) rootView;

    return new SettingsLayoutBinding((NestedScrollView) rootView, settingsNestedScrollView);
  }
}
