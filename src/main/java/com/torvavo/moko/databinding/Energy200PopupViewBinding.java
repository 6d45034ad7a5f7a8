/*
 * Holds typed references to the fifteen child views of the energy_200_popup_view layout and to its
 * ConstraintLayout root. Instances come from inflate, which builds the tree and passes its root to
 * bind, or from calling bind on a tree that already exists. bind looks the children up in a fixed
 * order, and the first missing one stops it with a NullPointerException that names that view. All
 * fields are final and are set once by the private constructor.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvavo.moko.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class Energy200PopupViewBinding implements ViewBinding {
  /**
   * Private; callers reach the root through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView adsText1;

  @NonNull
  public final TextView bonus2;

  @NonNull
  public final CircleImageView bonus2Icon;

  @NonNull
  public final TextView bonus2Value;

  @NonNull
  public final TextView bonus3;

  @NonNull
  public final CircleImageView bonus3Icon;

  @NonNull
  public final TextView bonus3Value;

  @NonNull
  public final TextView currentEnergyView;

  @NonNull
  public final TextView currentlyHaveHeader;

  @NonNull
  public final ConstraintLayout purchase;

  @NonNull
  public final View separator2;

  @NonNull
  public final View separator3;

  @NonNull
  public final View separator4;

  @NonNull
  public final TextView total;

  @NonNull
  public final TextView totalValue;

  /**
   * Private so that only bind creates instances, and it does so after it has found every child
   * view.
   */
  private Energy200PopupViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView adsText1, @NonNull TextView bonus2, @NonNull CircleImageView bonus2Icon,
      @NonNull TextView bonus2Value, @NonNull TextView bonus3, @NonNull CircleImageView bonus3Icon,
      @NonNull TextView bonus3Value, @NonNull TextView currentEnergyView,
      @NonNull TextView currentlyHaveHeader, @NonNull ConstraintLayout purchase,
      @NonNull View separator2, @NonNull View separator3, @NonNull View separator4,
      @NonNull TextView total, @NonNull TextView totalValue) {
    this.rootView = rootView;
    this.adsText1 = adsText1;
    this.bonus2 = bonus2;
    this.bonus2Icon = bonus2Icon;
    this.bonus2Value = bonus2Value;
    this.bonus3 = bonus3;
    this.bonus3Icon = bonus3Icon;
    this.bonus3Value = bonus3Value;
    this.currentEnergyView = currentEnergyView;
    this.currentlyHaveHeader = currentlyHaveHeader;
    this.purchase = purchase;
    this.separator2 = separator2;
    this.separator3 = separator3;
    this.separator4 = separator4;
    this.total = total;
    this.totalValue = totalValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the stored object itself, the same view that was passed to bind.
    return rootView;
  }

  @NonNull
  public static Energy200PopupViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent nothing is attached, and the inflater has no parent to build layout
    // parameters for the root element.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Energy200PopupViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root rather than parent, which is
    // what bind needs; parent, when given, still supplies layout parameters.
    View root = inflater.inflate(R.layout.energy_200_popup_view, parent, false);
    // True requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Energy200PopupViewBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each failed lookup breaks out of this block to the throw below; the return at its end is the
    // only normal exit.
    missingId: {
      id = R.id.ads_text1;
      // A null result means no view beneath rootView has this id.
      TextView adsText1 = ViewBindings.findChildViewById(rootView, id);
      if (adsText1 == null) {
        break missingId;
      }

      id = R.id.bonus2;
      TextView bonus2 = ViewBindings.findChildViewById(rootView, id);
      if (bonus2 == null) {
        break missingId;
      }

      id = R.id.bonus2_icon;
      CircleImageView bonus2Icon = ViewBindings.findChildViewById(rootView, id);
      if (bonus2Icon == null) {
        break missingId;
      }

      id = R.id.bonus2_value;
      TextView bonus2Value = ViewBindings.findChildViewById(rootView, id);
      if (bonus2Value == null) {
        break missingId;
      }

      // Order decides the message: if bonus3 and total are both missing, bonus3 is reported
      // because it is checked first.
      id = R.id.bonus3;
      TextView bonus3 = ViewBindings.findChildViewById(rootView, id);
      if (bonus3 == null) {
        break missingId;
      }

      id = R.id.bonus3_icon;
      CircleImageView bonus3Icon = ViewBindings.findChildViewById(rootView, id);
      if (bonus3Icon == null) {
        break missingId;
      }

      id = R.id.bonus3_value;
      TextView bonus3Value = ViewBindings.findChildViewById(rootView, id);
      if (bonus3Value == null) {
        break missingId;
      }

      id = R.id.current_energy_view;
      TextView currentEnergyView = ViewBindings.findChildViewById(rootView, id);
      if (currentEnergyView == null) {
        break missingId;
      }

      id = R.id.currentlyHaveHeader;
      TextView currentlyHaveHeader = ViewBindings.findChildViewById(rootView, id);
      if (currentlyHaveHeader == null) {
        break missingId;
      }

      id = R.id.purchase;
      ConstraintLayout purchase = ViewBindings.findChildViewById(rootView, id);
      if (purchase == null) {
        break missingId;
      }

      id = R.id.separator2;
      View separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      id = R.id.separator3;
      View separator3 = ViewBindings.findChildViewById(rootView, id);
      if (separator3 == null) {
        break missingId;
      }

      id = R.id.separator4;
      View separator4 = ViewBindings.findChildViewById(rootView, id);
      if (separator4 == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      id = R.id.total_value;
      TextView totalValue = ViewBindings.findChildViewById(rootView, id);
      if (totalValue == null) {
        break missingId;
      }

      // The cast requires the root element to be a ConstraintLayout; any other type throws
      // ClassCastException even after every lookup has succeeded.
      return new Energy200PopupViewBinding((ConstraintLayout) rootView, adsText1, bonus2, bonus2Icon,
          bonus2Value, bonus3, bonus3Icon, bonus3Value, currentEnergyView, currentlyHaveHeader,
          purchase, separator2, separator3, separator4, total, totalValue);
    }
    // Reached only through a break, so id holds the failed lookup; getResourceName expands it to
    // package:type/entry form, so a missing total_value gives a message ending in :id/total_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
