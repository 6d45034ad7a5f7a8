/*
 * Binds drawer_header_layout to three TextViews, subtitle, tag and title, under a ConstraintLayout
 * root. inflate builds the tree without attaching it and adds it to the parent only when asked. It
 * then calls bind, which looks up each child by id and either builds the binding or throws naming
 * the first absent id.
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

public final class DrawerHeaderLayoutBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final TextView subtitle;

@NonNull
public final TextView tag;

@NonNull
public final TextView title;

private DrawerHeaderLayoutBinding(@NonNull ConstraintLayout rootView,
    @NonNull TextView subtitle, @NonNull TextView tag, @NonNull TextView title) {
  this.rootView = rootView;
  this.subtitle = subtitle;
  this.tag = tag;
  this.title = title;
}

@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static DrawerHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static DrawerHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Passing the parent with attachToRoot false gives the root the parent's layout params while
  // keeping the returned view as the inflated root, not the parent.
  View root = inflater.inflate(R.layout.drawer_header_layout, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static DrawerHeaderLayoutBinding bind(@NonNull View rootView) {
  // On the first missing child view, break out and report its id.
  int id;
  // Lookups go in the order subtitle, tag, title; if tag and title are both missing, the message
  // names tag.
  missingId: {
    id = R.id.subtitle;
    TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (subtitle == null) {
      break missingId;
    }

    id = R.id.tag;
    TextView tag = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (tag == null) {
      break missingId;
    }

    id = R.id.title;
    TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (title == null) {
      break missingId;
    }

    // Reached only once all three lookups have returned non-null views.
    return new DrawerHeaderLayoutBinding((ConstraintLayout) rootView, subtitle, tag, title);
  }
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
