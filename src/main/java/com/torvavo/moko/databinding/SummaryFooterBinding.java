/*
 * Binds the summary_footer view tree, a ConstraintLayout root with five required children: two
 * image views, a MaterialCardView and two text views. inflate creates the tree and passes it to
 * bind, which looks up each child in a fixed order and throws a NullPointerException naming the
 * first ID it cannot find. Only bind calls the private constructor, so a returned instance has all
 * five fields set.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.torvavo.moko.R;

public final class SummaryFooterBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView joinDiscord;

  /**
   * The card's title, subtitle and icon are separate fields found by searching from the root, not
   * from inside this card.
   */
  @NonNull
  public final MaterialCardView settingsButton;

  @NonNull
  public final TextView settingsButtonSubtitle;

  @NonNull
  public final TextView settingsButtonTitle;

  @NonNull
  public final ImageView settingsIcon;

  /**
   * Called only from bind, once all five lookups have returned non-null views.
   */
  private SummaryFooterBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView joinDiscord,
      @NonNull MaterialCardView settingsButton, @NonNull TextView settingsButtonSubtitle,
      @NonNull TextView settingsButtonTitle, @NonNull ImageView settingsIcon) {
    this.rootView = rootView;
    this.joinDiscord = joinDiscord;
    this.settingsButton = settingsButton;
    this.settingsButtonSubtitle = settingsButtonSubtitle;
    this.settingsButtonTitle = settingsButtonTitle;
    this.settingsIcon = settingsIcon;
  }

  @NonNull
  public View getRoot() {
    return getRoot_2();
  }

  @NonNull
  public ConstraintLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static SummaryFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root stays detached and gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SummaryFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; the attach below requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.summary_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SummaryFooterBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup so that the error after the block names the first missing
    // view.
    int id;
    missingId: {
      id = R.id.join_discord;
      ImageView joinDiscord = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (joinDiscord == null) {
        break missingId;
      }

      id = R.id.settings_button;
      // A view under settings_button that is not a MaterialCardView makes this cast throw
      // ClassCastException.
      MaterialCardView settingsButton = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.settings_button_subtitle;
      TextView settingsButtonSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (settingsButtonSubtitle == null) {
        break missingId;
      }

      id = R.id.settings_button_title;
      TextView settingsButtonTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (settingsButtonTitle == null) {
        break missingId;
      }

      id = R.id.settings_icon;
      ImageView settingsIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (settingsIcon == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new SummaryFooterBinding((ConstraintLayout) rootView, joinDiscord, settingsButton,
          settingsButtonSubtitle, settingsButtonTitle, settingsIcon);
    }
    // Example: with join_discord, settings_button and settings_button_subtitle present but
    // settings_button_title missing, id is R.id.settings_button_title here and settings_icon is
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
