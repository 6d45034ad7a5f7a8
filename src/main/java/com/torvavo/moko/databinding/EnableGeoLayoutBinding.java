/*
 * Binds enable_geo_layout to two CardViews, card and enableLocationServices, and two TextViews,
 * geoTitle and notNow, under a ConstraintLayout root. inflate builds the tree and optionally
 * attaches it, then bind resolves each id in the order the fields are declared. bind returns a
 * binding only when all four views are present and otherwise throws with the name of the missing
 * id.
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

import com.torvavo.moko.R;

public final class EnableGeoLayoutBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final CardView card;

@NonNull
public final CardView enableLocationServices;

@NonNull
public final TextView geoTitle;

@NonNull
public final TextView notNow;

private EnableGeoLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull CardView card,
    @NonNull CardView enableLocationServices, @NonNull TextView geoTitle,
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
public static EnableGeoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static EnableGeoLayoutBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // attachToRoot stays false so that bind gets the inflated root. When attachToParent is true the
  // caller must pass a non-null parent.
  View root = inflater.inflate(R.layout.enable_geo_layout, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static EnableGeoLayoutBinding bind(@NonNull View rootView) {
  // On the first missing child view, break out and report its id.
  int id;
  // Each id is set before its lookup, so whichever lookup returns null leaves id naming that view.
  // If card is absent, nothing after it is looked up and the message names card.
  missingId: {
    id = R.id.card;
    CardView card = (CardView) ViewBindings.findChildViewById(rootView, id);
    if (card == null) {
      break missingId;
    }

    id = R.id.enable_location_services;
    // The view found here is cast to CardView, so a view of another class under this id fails with
    // ClassCastException.
    CardView enableLocationServices = (CardView) ViewBindings.findChildViewById(rootView, id);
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

    return new EnableGeoLayoutBinding((ConstraintLayout) rootView, card, enableLocationServices,
        geoTitle, notNow);
  }
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
