/*
 * Wraps the card inflated from R.layout.settings_layout_voice_ability_view and exposes its 24
 * required child views as typed final fields. Callers either inflate the layout through one of the
 * two inflate methods or pass an already-inflated root to bind. Both routes end in bind, which
 * resolves every child ID in a fixed order and only then calls the private constructor. Nothing
 * changes after construction, so one binding maps one view tree for its whole life. A layout
 * missing any listed child fails when bind runs, not later when a field is read.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.torvavo.moko.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class SettingsLayoutVoiceAbilityViewBinding implements ViewBinding {
  /**
   * Typed as MaterialCardView, the type bind casts the root to, so getRoot can return it without a
   * further cast at call sites.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView activate;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView disable;

  @NonNull
  public final TextView disclaimer;

  @NonNull
  public final ImageView energyIcon;

  @NonNull
  public final TextView freeBonus;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final TextView monthly;

  @NonNull
  public final CircleImageView nameIcon;

  @NonNull
  public final ConstraintLayout purchaseDetails;

  /**
   * The three separators and statusColorview are held as plain View because bind never casts them;
   * changing their type here needs a matching cast in bind.
   */
  @NonNull
  public final View separator3;

  @NonNull
  public final View separator4;

  @NonNull
  public final View separator5;

  @NonNull
  public final View statusColorview;

  @NonNull
  public final TextView statusTextview;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView total;

  @NonNull
  public final TextView total2;

  @NonNull
  public final TextView totalValue;

  @NonNull
  public final TextView trialTitle;

  @NonNull
  public final TextView trialValue;

  @NonNull
  public final TextView tryNow;

  @NonNull
  public final SwitchCompat voiceSwitch;

  private SettingsLayoutVoiceAbilityViewBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView activate, @NonNull TextView cancel, @NonNull TextView disable,
      @NonNull TextView disclaimer, @NonNull ImageView energyIcon, @NonNull TextView freeBonus,
      @NonNull ProgressBar loadingBar, @NonNull TextView monthly, @NonNull CircleImageView nameIcon,
      @NonNull ConstraintLayout purchaseDetails, @NonNull View separator3,
      @NonNull View separator4, @NonNull View separator5, @NonNull View statusColorview,
      @NonNull TextView statusTextview, @NonNull TextView subtitle, @NonNull TextView title,
      @NonNull TextView total, @NonNull TextView total2, @NonNull TextView totalValue,
      @NonNull TextView trialTitle, @NonNull TextView trialValue, @NonNull TextView tryNow,
      @NonNull SwitchCompat voiceSwitch) {
    this.rootView = rootView;
    this.activate = activate;
    this.cancel = cancel;
    this.disable = disable;
    this.disclaimer = disclaimer;
    this.energyIcon = energyIcon;
    this.freeBonus = freeBonus;
    this.loadingBar = loadingBar;
    this.monthly = monthly;
    this.nameIcon = nameIcon;
    this.purchaseDetails = purchaseDetails;
    this.separator3 = separator3;
    this.separator4 = separator4;
    this.separator5 = separator5;
    this.statusColorview = statusColorview;
    this.statusTextview = statusTextview;
    this.subtitle = subtitle;
    this.title = title;
    this.total = total;
    this.total2 = total2;
    this.totalValue = totalValue;
    this.trialTitle = trialTitle;
    this.trialValue = trialValue;
    this.tryNow = tryNow;
    this.voiceSwitch = voiceSwitch;
  }

  /**
   * Narrows the ViewBinding return type to the card root stored at construction.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes from XML are not turned into
   * LayoutParams until the caller adds the view somewhere.
   */
  @NonNull
  public static SettingsLayoutVoiceAbilityViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent without attaching, then adds the root itself only when asked; passing
   * parent still lets the inflater build LayoutParams for it. When attachToParent is true, parent
   * must be non-null because addView is called on it.
   */
  @NonNull
  public static SettingsLayoutVoiceAbilityViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the returned view is the layout's own
    // root rather than parent, which the cast in bind needs.
    View root = inflater.inflate(R.layout.settings_layout_voice_ability_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsLayoutVoiceAbilityViewBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call to the error path
    // while id still holds the ID that was just tried.
    missingId: {
      // Lookups run in this fixed order, and the first null stops the search; if both cancel and
      // title were absent, the error names cancel, since it is checked earlier.
      id = R.id.activate;
      TextView activate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (activate == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.disable;
      TextView disable = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (disable == null) {
        break missingId;
      }

      id = R.id.disclaimer;
      TextView disclaimer = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (disclaimer == null) {
        break missingId;
      }

      id = R.id.energy_icon;
      ImageView energyIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (energyIcon == null) {
        break missingId;
      }

      id = R.id.free_bonus;
      TextView freeBonus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (freeBonus == null) {
        break missingId;
      }

      id = R.id.loadingBar;
      ProgressBar loadingBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.monthly;
      TextView monthly = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (monthly == null) {
        break missingId;
      }

      id = R.id.name_icon;
      CircleImageView nameIcon = (CircleImageView) ViewBindings.findChildViewById(rootView, id);
      if (nameIcon == null) {
        break missingId;
      }

      id = R.id.purchaseDetails;
      ConstraintLayout purchaseDetails = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (purchaseDetails == null) {
        break missingId;
      }

      id = R.id.separator3;
      // No cast is applied, so any view type with this ID is accepted here, unlike the typed
      // lookups where a mismatched class fails with ClassCastException.
      View separator3 = ViewBindings.findChildViewById(rootView, id);
      if (separator3 == null) {
        break missingId;
      }

      id = R.id.separator4;
      View separator4 = ViewBindings.findChildViewById(rootView, id);
      if (separator4 == null) {
        break missingId;
      }

      id = R.id.separator5;
      View separator5 = ViewBindings.findChildViewById(rootView, id);
      if (separator5 == null) {
        break missingId;
      }

      id = R.id.status_colorview;
      View statusColorview = ViewBindings.findChildViewById(rootView, id);
      if (statusColorview == null) {
        break missingId;
      }

      id = R.id.status_textview;
      TextView statusTextview = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusTextview == null) {
        break missingId;
      }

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

      id = R.id.total;
      TextView total = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      id = R.id.total2;
      TextView total2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (total2 == null) {
        break missingId;
      }

      id = R.id.total_value;
      TextView totalValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalValue == null) {
        break missingId;
      }

      id = R.id.trial_title;
      TextView trialTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (trialTitle == null) {
        break missingId;
      }

      id = R.id.trial_value;
      TextView trialValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (trialValue == null) {
        break missingId;
      }

      id = R.id.try_now;
      TextView tryNow = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tryNow == null) {
        break missingId;
      }

      id = R.id.voice_switch;
      // Last check; reaching the return below means all 24 children were found.
      SwitchCompat voiceSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (voiceSwitch == null) {
        break missingId;
      }

      // The root itself is cast, so a layout whose root is not a MaterialCardView fails here with
      // ClassCastException even when every child exists.
      return new SettingsLayoutVoiceAbilityViewBinding((MaterialCardView) rootView, activate,
          cancel, disable, disclaimer, energyIcon, freeBonus, loadingBar, monthly, nameIcon,
          purchaseDetails, separator3, separator4, separator5, statusColorview, statusTextview,
          subtitle, title, total, total2, totalValue, trialTitle, trialValue, tryNow, voiceSwitch);
    }
    // Reached only through a break; getResourceName turns the numeric id into a package:type/entry
    // name so the message identifies the view by its ID name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
