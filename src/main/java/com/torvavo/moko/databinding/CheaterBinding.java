/*
 * Wraps the cheater layout in a binding that exposes its ConstraintLayout root and two TextViews,
 * title and subtitle. inflate creates the tree and passes it to bind, which finds both children by
 * id or throws naming the first one that is absent.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvavo.moko.R;

public final class CheaterBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final TextView subtitle;

@NonNull
public final TextView title;

private CheaterBinding(@NonNull ConstraintLayout rootView, @NonNull TextView subtitle,
    @NonNull TextView title) {
  this.rootView = rootView;
  this.subtitle = subtitle;
  this.title = title;
}

@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static CheaterBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static CheaterBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Inflating without attaching lets the parent supply layout params while bind still receives the
  // inflated root. attachToParent true needs a non-null parent.
  View root = inflater.inflate(R.layout.cheater, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static CheaterBinding bind(@NonNull View rootView) {
  // On the first missing child view, break out and report its id.
  int id;
  // subtitle is checked before title, so if both are missing the exception names subtitle.
  missingId: {
    id = R.id.subtitle;
    TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (subtitle == null) {
      break missingId;
    }

    id = R.id.title;
    TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (title == null) {
      break missingId;
    }

    // The cast of rootView throws ClassCastException if the root of the tree is not a
    // ConstraintLayout.
    return new CheaterBinding((ConstraintLayout) rootView, subtitle, title);
  }
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
