/*
 * Binds checkout_layout to typed fields. inflate builds the tree, and bind resolves twenty child
 * views by id under the ConstraintLayout root, casting each to its widget type before passing all
 * of them to the private constructor in one fixed order. Three bonus groups each have a TextView,
 * an icon view and a value TextView; they are followed by the energy views, a progress bar, the
 * purchase layout, four separators and the total views. Any id that is not found stops bind with a
 * NullPointerException naming that id, so a binding is never partly built.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvavo.moko.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CheckoutLayoutBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final TextView adsText1;

@NonNull
public final TextView bonus1;

public final ImageView bonus1Icon;

@NonNull
public final TextView bonus1Value;

@NonNull
public final TextView bonus2;

/**
 * bind casts the view it finds to the CircleImageView class from de.hdodenhof, which fails with
 * ClassCastException if the layout uses another class for this id.
 */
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
public final ProgressBar progressBar;

/**
 * A ConstraintLayout nested inside the root and separate from rootView; getRoot returns the outer
 * one.
 */
@NonNull
public final ConstraintLayout purchase;

/**
 * Separators are held as plain View, so bind stores them without a cast and accepts any view type
 * under these ids.
 */
@NonNull
public final View separator;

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
 * Parameters arrive in the same order in which bind resolves the ids. Because many of them are
 * TextView, swapping two at the call would still compile and would bind the wrong views.
 */
private CheckoutLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView adsText1,
    @NonNull TextView bonus1, ImageView bonus1Icon, @NonNull TextView bonus1Value,
    @NonNull TextView bonus2, @NonNull CircleImageView bonus2Icon, @NonNull TextView bonus2Value,
    @NonNull TextView bonus3, @NonNull CircleImageView bonus3Icon, @NonNull TextView bonus3Value,
    @NonNull TextView currentEnergyView, @NonNull TextView currentlyHaveHeader,
    @NonNull ProgressBar progressBar, @NonNull ConstraintLayout purchase,
    @NonNull View separator, @NonNull View separator2, @NonNull View separator3,
    @NonNull View separator4, @NonNull TextView total, @NonNull TextView totalValue) {
  this.rootView = rootView;
  this.adsText1 = adsText1;
  this.bonus1 = bonus1;
  this.bonus1Icon = bonus1Icon;
  this.bonus1Value = bonus1Value;
  this.bonus2 = bonus2;
  this.bonus2Icon = bonus2Icon;
  this.bonus2Value = bonus2Value;
  this.bonus3 = bonus3;
  this.bonus3Icon = bonus3Icon;
  this.bonus3Value = bonus3Value;
  this.currentEnergyView = currentEnergyView;
  this.currentlyHaveHeader = currentlyHaveHeader;
  this.progressBar = progressBar;
  this.purchase = purchase;
  this.separator = separator;
  this.separator2 = separator2;
  this.separator3 = separator3;
  this.separator4 = separator4;
  this.total = total;
  this.totalValue = totalValue;
}

@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static CheckoutLayoutBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static CheckoutLayoutBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // The parent is passed only for layout params. Attaching happens through addView, so bind always
  // gets the inflated root, and attachToParent true requires a non-null parent.
  View root = inflater.inflate(R.layout.checkout_layout, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static CheckoutLayoutBinding bind(@NonNull View rootView) {
  // On the first missing child view, break out and report its id.
  int id;
  // id is updated before each lookup, so on a break it holds the id that was not found. For
  // instance, if everything through bonus2_value exists but bonus3 does not, the thrown message
  // names bonus3 and no later id is looked up.
  missingId: {
    id = R.id.ads_text1;
    TextView adsText1 = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (adsText1 == null) {
      break missingId;
    }

    id = R.id.bonus1;
    TextView bonus1 = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (bonus1 == null) {
      break missingId;
    }

    id = R.id.bonus1_icon;
    ImageView bonus1Icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
    if (bonus1Icon == null) {
      break missingId;
    }

    id = R.id.bonus1_value;
    TextView bonus1Value = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (bonus1Value == null) {
      break missingId;
    }

    id = R.id.bonus2;
    TextView bonus2 = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (bonus2 == null) {
      break missingId;
    }

    id = R.id.bonus2_icon;
    CircleImageView bonus2Icon = (CircleImageView) ViewBindings.findChildViewById(rootView, id);
    if (bonus2Icon == null) {
      break missingId;
    }

    id = R.id.bonus2_value;
    TextView bonus2Value = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (bonus2Value == null) {
      break missingId;
    }

    id = R.id.bonus3;
    TextView bonus3 = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (bonus3 == null) {
      break missingId;
    }

    id = R.id.bonus3_icon;
    CircleImageView bonus3Icon = (CircleImageView) ViewBindings.findChildViewById(rootView, id);
    if (bonus3Icon == null) {
      break missingId;
    }

    id = R.id.bonus3_value;
    TextView bonus3Value = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (bonus3Value == null) {
      break missingId;
    }

    id = R.id.current_energy_view;
    TextView currentEnergyView = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (currentEnergyView == null) {
      break missingId;
    }

    // This resource id is camel case, unlike the snake case ids around it, so
    // R.id.currentlyHaveHeader must keep that exact spelling.
    id = R.id.currentlyHaveHeader;
    TextView currentlyHaveHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (currentlyHaveHeader == null) {
      break missingId;
    }

    // The labeled progress bar binding uses the same R.id.progressBar constant. Each lookup stays
    // within its own root, so the two do not collide.
    id = R.id.progressBar;
    ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
    if (progressBar == null) {
      break missingId;
    }

    id = R.id.purchase;
    ConstraintLayout purchase = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
    if (purchase == null) {
      break missingId;
    }

    id = R.id.separator;
    View separator = ViewBindings.findChildViewById(rootView, id);
    if (separator == null) {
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
    TextView total = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (total == null) {
      break missingId;
    }

    id = R.id.total_value;
    TextView totalValue = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (totalValue == null) {
      break missingId;
    }

    return new CheckoutLayoutBinding((ConstraintLayout) rootView, adsText1, bonus1, bonus1Icon,
        bonus1Value, bonus2, bonus2Icon, bonus2Value, bonus3, bonus3Icon, bonus3Value,
        currentEnergyView, currentlyHaveHeader, progressBar, purchase, separator, separator2,
        separator3, separator4, total, totalValue);
  }
  // This line is reached only through a break, so id is always one of the ids assigned in the
  // block above.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
