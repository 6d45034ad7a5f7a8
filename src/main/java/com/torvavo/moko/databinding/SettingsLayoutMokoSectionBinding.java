/*
 * Gives typed access to the fifteen child views of a settings card, among them five CardViews,
 * three icon-and-title rows and an AppCompatSeekBar. inflate creates the card and delegates to
 * bind, the one place views are resolved, and bind may also be called directly on an already
 * inflated card. Construction happens only after every lookup succeeds, so no field is null. The
 * first absent ID aborts binding with a NullPointerException carrying its resource name.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.torvavo.moko.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class SettingsLayoutMokoSectionBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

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
  public final CardView showMokoCard1;

  @NonNull
  public final CardView showMokoCard2;

  @NonNull
  public final CircleImageView showMokoIcon;

  @NonNull
  public final TextView showMokoTitle;

  @NonNull
  public final CircleImageView sizeIcon;

  @NonNull
  public final TextView sizeTitle;

  @NonNull
  public final AppCompatSeekBar sizeValue;

  @NonNull
  public final CardView thirdCard;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private SettingsLayoutMokoSectionBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView favoriteItemField, @NonNull CardView firstCard,
      @NonNull TextView firstMetField, @NonNull CircleImageView frequencyIcon,
      @NonNull TextView frequencyTitle, @NonNull CardView secondCard,
      @NonNull CardView showMokoCard1, @NonNull CardView showMokoCard2,
      @NonNull CircleImageView showMokoIcon, @NonNull TextView showMokoTitle,
      @NonNull CircleImageView sizeIcon, @NonNull TextView sizeTitle,
      @NonNull AppCompatSeekBar sizeValue, @NonNull CardView thirdCard, @NonNull TextView title) {
    this.rootView = rootView;
    this.favoriteItemField = favoriteItemField;
    this.firstCard = firstCard;
    this.firstMetField = firstMetField;
    this.frequencyIcon = frequencyIcon;
    this.frequencyTitle = frequencyTitle;
    this.secondCard = secondCard;
    this.showMokoCard1 = showMokoCard1;
    this.showMokoCard2 = showMokoCard2;
    this.showMokoIcon = showMokoIcon;
    this.showMokoTitle = showMokoTitle;
    this.sizeIcon = sizeIcon;
    this.sizeTitle = sizeTitle;
    this.sizeValue = sizeValue;
    this.thirdCard = thirdCard;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsLayoutMokoSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsLayoutMokoSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params. Attaching happens through addView, which
    // throws NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.settings_layout_moko_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsLayoutMokoSectionBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing ID is reported.
    int id;
    // The block is left by break on the first null lookup, and id then still holds that child's
    // ID. With fifteen lookups in sequence, a card lacking both second_card and size_value reports
    // second_card, since size_value is never reached.
    missingId: {
      id = R.id.favorite_item_field;
      TextView favoriteItemField = ViewBindings.findChildViewById(rootView, id);
      if (favoriteItemField == null) {
        break missingId;
      }

      id = R.id.first_card;
      // findChildViewById returns null instead of throwing when no view under rootView has the ID.
      // It also gives null if rootView is not a ViewGroup, so such a root fails on the first
      // lookup.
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

      id = R.id.show_moko_card_1;
      CardView showMokoCard1 = ViewBindings.findChildViewById(rootView, id);
      if (showMokoCard1 == null) {
        break missingId;
      }

      id = R.id.show_moko_card_2;
      CardView showMokoCard2 = ViewBindings.findChildViewById(rootView, id);
      if (showMokoCard2 == null) {
        break missingId;
      }

      id = R.id.show_moko_icon;
      CircleImageView showMokoIcon = ViewBindings.findChildViewById(rootView, id);
      if (showMokoIcon == null) {
        break missingId;
      }

      id = R.id.show_moko_title;
      TextView showMokoTitle = ViewBindings.findChildViewById(rootView, id);
      if (showMokoTitle == null) {
        break missingId;
      }

      id = R.id.size_icon;
      CircleImageView sizeIcon = ViewBindings.findChildViewById(rootView, id);
      if (sizeIcon == null) {
        break missingId;
      }

      id = R.id.size_title;
      TextView sizeTitle = ViewBindings.findChildViewById(rootView, id);
      if (sizeTitle == null) {
        break missingId;
      }

      id = R.id.size_value;
      // Typed as AppCompatSeekBar, so the view with this ID must be that class or a subclass. Any
      // other class throws ClassCastException rather than yielding null.
      AppCompatSeekBar sizeValue = ViewBindings.findChildViewById(rootView, id);
      if (sizeValue == null) {
        break missingId;
      }

      id = R.id.third_card;
      CardView thirdCard = ViewBindings.findChildViewById(rootView, id);
      if (thirdCard == null) {
        break missingId;
      }

      // R.id.title is one constant shared with the other section bindings. The search is scoped to
      // this rootView, so only this card's title is found.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast happens last, so a root that is not a MaterialCardView throws ClassCastException
      // even though all children were found.
      return new SettingsLayoutMokoSectionBinding((MaterialCardView) rootView, favoriteItemField,
          firstCard, firstMetField, frequencyIcon, frequencyTitle, secondCard, showMokoCard1,
          showMokoCard2, showMokoIcon, showMokoTitle, sizeIcon, sizeTitle, sizeValue, thirdCard,
          title);
    }
    // Reached only through break. getResourceName turns the int ID into its full resource name for
    // the message, and it throws Resources.NotFoundException itself if the ID is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
