/*
 * Gives typed access to a permissions settings card: two CardViews, two text fields, an
 * icon-and-title row and the section title. inflate creates the card and hands it to bind, and
 * callers holding an existing view call bind directly. bind resolves all seven children before the
 * private constructor runs, so no field can be null. The first missing child ends binding with a
 * NullPointerException that names it.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.torvavo.moko.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class SettingsLayoutPermissionsSectionBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * These IDs match those bound by the moko section card. Lookups are scoped to this rootView, so
   * the two cards never read each other's views.
   */
  @NonNull
  public final TextView favoriteItemField;

  @NonNull
  public final CardView firstCard;

  @NonNull
  public final TextView firstMetField;

  @NonNull
  public final CircleImageView frequencyIcon;

  @NonNull
  public final TextView frequencyTitle;

  @NonNull
  public final CardView secondCard;

  @NonNull
  public final TextView title;

  private SettingsLayoutPermissionsSectionBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView favoriteItemField, @NonNull CardView firstCard,
      @NonNull TextView firstMetField, @NonNull CircleImageView frequencyIcon,
      @NonNull TextView frequencyTitle, @NonNull CardView secondCard, @NonNull TextView title) {
    this.rootView = rootView;
    this.favoriteItemField = favoriteItemField;
    this.firstCard = firstCard;
    this.firstMetField = firstMetField;
    this.frequencyIcon = frequencyIcon;
    this.frequencyTitle = frequencyTitle;
    this.secondCard = secondCard;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsLayoutPermissionsSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsLayoutPermissionsSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only layout params come from parent, and attachment is left to addView. A true
    // attachToParent with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.settings_layout_permissions_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsLayoutPermissionsSectionBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing ID is reported.
    int id;
    // With seven lookups in sequence, a card missing both frequency_icon and title stops at
    // frequency_icon. id still holds that ID when break leaves the block, and title is never
    // looked up.
    missingId: {
      id = R.id.favorite_item_field;
      TextView favoriteItemField = ViewBindings.findChildViewById(rootView, id);
      if (favoriteItemField == null) {
        break missingId;
      }

      id = R.id.first_card;
      CardView firstCard = ViewBindings.findChildViewById(rootView, id);
      if (firstCard == null) {
        break missingId;
      }

      id = R.id.first_met_field;
      TextView firstMetField = ViewBindings.findChildViewById(rootView, id);
      if (firstMetField == null) {
        break missingId;
      }

      id = R.id.frequency_icon;
      // The declared type drives the cast inside findChildViewById. A view with this ID that is
      // not a CircleImageView throws ClassCastException rather than returning null.
      CircleImageView frequencyIcon = ViewBindings.findChildViewById(rootView, id);
      if (frequencyIcon == null) {
        break missingId;
      }

      id = R.id.frequency_title;
      TextView frequencyTitle = ViewBindings.findChildViewById(rootView, id);
      if (frequencyTitle == null) {
        break missingId;
      }

      id = R.id.second_card;
      CardView secondCard = ViewBindings.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only after all seven lookups pass. A root that is not a MaterialCardView throws
      // ClassCastException here.
      return new SettingsLayoutPermissionsSectionBinding((MaterialCardView) rootView,
          favoriteItemField, firstCard, firstMetField, frequencyIcon, frequencyTitle, secondCard,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
