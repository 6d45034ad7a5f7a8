/*
 * Wraps an inflated account settings card with typed references to its icon, name title, editable
 * name value, save text, separator and section title. Callers either call inflate, which builds
 * the card and hands it to bind, or call bind on a view they already hold. bind resolves every
 * child before the private constructor runs, so a built instance holds no null view. A card
 * lacking any child fails with a NullPointerException naming that ID.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.torvavo.moko.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class SettingsLayoutAccountSectionBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final CircleImageView nameIcon;

  @NonNull
  public final TextView nameSave;

  @NonNull
  public final TextView nameTitle;

  @NonNull
  public final EditText nameValue;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView title;

  private SettingsLayoutAccountSectionBinding(@NonNull MaterialCardView rootView,
      @NonNull CircleImageView nameIcon, @NonNull TextView nameSave, @NonNull TextView nameTitle,
      @NonNull EditText nameValue, @NonNull View separator, @NonNull TextView title) {
    this.rootView = rootView;
    this.nameIcon = nameIcon;
    this.nameSave = nameSave;
    this.nameTitle = nameTitle;
    this.nameValue = nameValue;
    this.separator = separator;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsLayoutAccountSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsLayoutAccountSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching
    // stays false here and is done by addView below, so a true attachToParent with a null parent
    // throws NullPointerException there.
    View root = inflater.inflate(R.layout.settings_layout_account_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsLayoutAccountSectionBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing ID is reported.
    int id;
    // Each null lookup breaks out of this block while id still holds the ID just tried. Later
    // children are never looked up, so a card missing both name_value and title reports only
    // name_value.
    missingId: {
      id = R.id.name_icon;
      CircleImageView nameIcon = ViewBindings.findChildViewById(rootView, id);
      if (nameIcon == null) {
        break missingId;
      }

      id = R.id.name_save;
      TextView nameSave = ViewBindings.findChildViewById(rootView, id);
      if (nameSave == null) {
        break missingId;
      }

      id = R.id.name_title;
      TextView nameTitle = ViewBindings.findChildViewById(rootView, id);
      if (nameTitle == null) {
        break missingId;
      }

      id = R.id.name_value;
      // The declared type drives the cast inside findChildViewById, so a view with this ID that is
      // not an EditText throws ClassCastException rather than giving null.
      EditText nameValue = ViewBindings.findChildViewById(rootView, id);
      if (nameValue == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed. The cast throws ClassCastException if the root
      // is not a MaterialCardView.
      return new SettingsLayoutAccountSectionBinding((MaterialCardView) rootView, nameIcon,
          nameSave, nameTitle, nameValue, separator, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
