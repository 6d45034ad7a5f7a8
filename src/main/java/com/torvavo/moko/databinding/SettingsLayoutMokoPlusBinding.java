/*
 * Holds typed references to a settings card made of a language row (icon, title, subtitle and a
 * Spinner for the value), a separator and a section title. inflate creates the card and passes it
 * to bind, and bind can also be called on an existing view. Every child is resolved before the
 * constructor runs, so a built instance carries no null field. A card lacking one throws
 * NullPointerException with that child's resource name.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.torvavo.moko.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class SettingsLayoutMokoPlusBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final CircleImageView languageIcon;

  @NonNull
  public final TextView languageSubtitle;

  @NonNull
  public final TextView languageTitle;

  @NonNull
  public final Spinner languageValue;

  @NonNull
  public final View separator2;

  @NonNull
  public final TextView title;

  private SettingsLayoutMokoPlusBinding(@NonNull MaterialCardView rootView,
      @NonNull CircleImageView languageIcon, @NonNull TextView languageSubtitle,
      @NonNull TextView languageTitle, @NonNull Spinner languageValue, @NonNull View separator2,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.languageIcon = languageIcon;
    this.languageSubtitle = languageSubtitle;
    this.languageTitle = languageTitle;
    this.languageValue = languageValue;
    this.separator2 = separator2;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsLayoutMokoPlusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsLayoutMokoPlusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater apply its layout params while attaching stays false. A true
    // attachToParent needs a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.settings_layout_moko_plus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsLayoutMokoPlusBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing ID is reported.
    int id;
    // Lookups run in field order, and the first null leaves the block by break with id unchanged.
    // For example, a card missing both language_value and title reports only language_value.
    missingId: {
      id = R.id.language_icon;
      // findChildViewById searches beneath rootView and returns null rather than throwing when
      // nothing matches, which is what lets each result be tested here.
      CircleImageView languageIcon = ViewBindings.findChildViewById(rootView, id);
      if (languageIcon == null) {
        break missingId;
      }

      id = R.id.language_subtitle;
      TextView languageSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (languageSubtitle == null) {
        break missingId;
      }

      id = R.id.language_title;
      TextView languageTitle = ViewBindings.findChildViewById(rootView, id);
      if (languageTitle == null) {
        break missingId;
      }

      id = R.id.language_value;
      Spinner languageValue = ViewBindings.findChildViewById(rootView, id);
      if (languageValue == null) {
        break missingId;
      }

      id = R.id.separator2;
      View separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only after all lookups pass. Any root class other than MaterialCardView
      // throws ClassCastException.
      return new SettingsLayoutMokoPlusBinding((MaterialCardView) rootView, languageIcon,
          languageSubtitle, languageTitle, languageValue, separator2, title);
    }
    // Reached only via break, so id names the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
