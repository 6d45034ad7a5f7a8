/*
 * Binds enable_usage_stats_layout to a CardView, a MaterialCardView and two TextViews under a
 * ConstraintLayout root, using the same ids and field names as the geo layout binding. inflate
 * creates the tree and hands its root to bind. bind looks up card, enable_location_services,
 * geo_title and not_now in that order and either builds the binding or throws naming the first
 * missing id.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.torvavo.moko.R;

public final class EnableUsageStatsLayoutBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final CardView card;

/**
 * This field is typed MaterialCardView, while the field of the same name in the geo binding is a
 * CardView, so code shared between the two bindings can treat it only as a CardView.
 */
@NonNull
public final MaterialCardView enableLocationServices;

@NonNull
public final TextView geoTitle;

@NonNull
public final TextView notNow;

private EnableUsageStatsLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull CardView card,
    @NonNull MaterialCardView enableLocationServices, @NonNull TextView geoTitle,
    @NonNull TextView notNow) {
  this.rootView = rootView;
  this.card = card;
  this.enableLocationServices = enableLocationServices;
  this.geoTitle = geoTitle;
  this.notNow = notNow;
}

@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static EnableUsageStatsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static EnableUsageStatsLayoutBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // The root is inflated unattached and added to the parent only on request; attachToParent true
  // with a null parent throws from addView.
  View root = inflater.inflate(R.layout.enable_usage_stats_layout, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static EnableUsageStatsLayoutBinding bind(@NonNull View rootView) {
  // On the first missing child view, break out and report its id.
  int id;
  missingId: {
    id = R.id.card;
    CardView card = (CardView) ViewBindings.findChildViewById(rootView, id);
    if (card == null) {
      break missingId;
    }

    // R.id values are shared across layouts, so this is the same constant the geo binding uses,
    // but the cast here expects a MaterialCardView under it.
    id = R.id.enable_location_services;
    MaterialCardView enableLocationServices = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
    if (enableLocationServices == null) {
      break missingId;
    }

    id = R.id.geo_title;
    TextView geoTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (geoTitle == null) {
      break missingId;
    }

    id = R.id.not_now;
    TextView notNow = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (notNow == null) {
      break missingId;
    }

    return new EnableUsageStatsLayoutBinding((ConstraintLayout) rootView, card,
        enableLocationServices, geoTitle, notNow);
  }
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
