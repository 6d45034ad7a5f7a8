/*
 * Binds the drawer_header layout, which exposes no child views, so the binding holds only its
 * ConstraintLayout root.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvavo.moko.R;

public final class DrawerHeaderBinding {
@NonNull
private final ConstraintLayout rootView;

private DrawerHeaderBinding(@NonNull ConstraintLayout rootView) {
  this.rootView = rootView;
}

@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Uses the same inflate-then-attach order as the other bindings: attachToParent true needs a
  // non-null parent.
  View root = inflater.inflate(R.layout.drawer_header, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static DrawerHeaderBinding bind(@NonNull View rootView) {
  // No child lookups happen here, so the only checks are this explicit null test and the cast
  // below, which throws ClassCastException for a root that is not a ConstraintLayout.
  if (rootView == null) {
    throw new NullPointerException("rootView");
  }

  return new DrawerHeaderBinding((ConstraintLayout) rootView);
}
}
