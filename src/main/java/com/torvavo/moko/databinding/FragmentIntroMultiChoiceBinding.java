/*
 * Binds the views of the fragment_intro_multi_choice layout to typed final fields. inflate builds
 * the view tree from that layout and hands its root to bind. bind looks up ten descendants by id,
 * in a fixed order, and stops at the first one it cannot find; otherwise it passes all ten with
 * the root to the private constructor. Callers then read the public fields directly and use
 * getRoot for the top ConstraintLayout. An instance exists only once every lookup has succeeded.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torvavo.moko.R;

/**
 * Holds one reference per required view; each field can be final and non-null because bind throws
 * before construction if any lookup fails.
 */
public final class FragmentIntroMultiChoiceBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final TextView favoriteItemField;

  @NonNull
  public final CardView firstCard;

  @NonNull
  public final TextView firstMetField;

  @NonNull
  public final EditText fullNameField;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final LinearLayout nameContainer;

  @NonNull
  public final TextView q1;

  @NonNull
  public final CardView secondCard;

  @NonNull
  public final CardView thirdCard;

  /**
   * Private so that bind is the only way to build an instance, which ensures all eleven references
   * were found first.
   */
  private FragmentIntroMultiChoiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton button, @NonNull TextView favoriteItemField,
      @NonNull CardView firstCard, @NonNull TextView firstMetField, @NonNull EditText fullNameField,
      @NonNull ProgressBar loadingBar, @NonNull LinearLayout nameContainer, @NonNull TextView q1,
      @NonNull CardView secondCard, @NonNull CardView thirdCard) {
    this.rootView = rootView;
    this.button = button;
    this.favoriteItemField = favoriteItemField;
    this.firstCard = firstCard;
    this.firstMetField = firstMetField;
    this.fullNameField = fullNameField;
    this.loadingBar = loadingBar;
    this.nameContainer = nameContainer;
    this.q1 = q1;
    this.secondCard = secondCard;
    this.thirdCard = thirdCard;
  }

  /**
   * Returns the same view that was passed to bind, already cast to ConstraintLayout.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is attached nowhere and gets no layout parameters from a
   * container.
   */
  @NonNull
  public static FragmentIntroMultiChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroMultiChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches by hand below; a given parent still
    // supplies the root's layout parameters. When attachToParent is true, parent must be non-null
    // or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_intro_multi_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntroMultiChoiceBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // Each break skips the return and goes to the error path with id still naming the failed view.
    // Example: if fullNameField and q1 were both absent, fullNameField is checked first, so it is
    // the one reported.
    missingId: {
      id = R.id.button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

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

      id = R.id.fullNameField;
      EditText fullNameField = ViewBindings.findChildViewById(rootView, id);
      if (fullNameField == null) {
        break missingId;
      }

      id = R.id.loadingBar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.nameContainer;
      LinearLayout nameContainer = ViewBindings.findChildViewById(rootView, id);
      if (nameContainer == null) {
        break missingId;
      }

      id = R.id.q1;
      TextView q1 = ViewBindings.findChildViewById(rootView, id);
      if (q1 == null) {
        break missingId;
      }

      id = R.id.second_card;
      CardView secondCard = ViewBindings.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }

      id = R.id.third_card;
      CardView thirdCard = ViewBindings.findChildViewById(rootView, id);
      if (thirdCard == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a ConstraintLayout. A child
      // whose id matches but whose type differs fails earlier, at its typed assignment.
      return new FragmentIntroMultiChoiceBinding((ConstraintLayout) rootView, button,
          favoriteItemField, firstCard, firstMetField, fullNameField, loadingBar, nameContainer,
          q1, secondCard, thirdCard);
    }
    // Turns the numeric id into its full resource name, so the exception names the view rather
    // than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
