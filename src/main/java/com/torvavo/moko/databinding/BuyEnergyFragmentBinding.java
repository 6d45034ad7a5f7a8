/*
 * Wraps the buy_energy_fragment layout, whose root is a NestedScrollView, and exposes 25 required
 * child views as final fields: text, cards, constraint groups and a progress bar. Callers get an
 * instance from either inflate overload or from bind on a view they already have. bind runs one
 * lookup per field in a fixed order and stops at the first id it cannot find. It then throws with
 * that id's resource name, so a half-built holder is never returned. The fields are public and
 * final, so callers read views directly and cannot swap them after binding.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.torvavo.moko.R;

/**
 * Every field is set once in the private constructor, and only bind calls it, so a live instance
 * never holds a null view.
 */
public final class BuyEnergyFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView bonus;

  @NonNull
  public final TextView bonus3;

  @NonNull
  public final TextView bonus4;

  @NonNull
  public final CardView buyNow;

  @NonNull
  public final CardView buyNow2;

  @NonNull
  public final CardView buyNow3;

  @NonNull
  public final CardView buyNow4;

  @NonNull
  public final ConstraintLayout energy1000;

  @NonNull
  public final TextView energy1000Price;

  @NonNull
  public final ConstraintLayout energy200;

  @NonNull
  public final TextView energy200Price;

  @NonNull
  public final ConstraintLayout energy50;

  @NonNull
  public final ConstraintLayout energy500;

  @NonNull
  public final TextView energy500Price;

  @NonNull
  public final TextView energy50Price;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView firstClass;

  @NonNull
  public final TextView fourthClass;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final CardView materialCardView;

  @NonNull
  public final CardView materialCardView2;

  @NonNull
  public final CardView materialCardView3;

  @NonNull
  public final CardView materialCardView4;

  @NonNull
  public final TextView secondClass;

  @NonNull
  public final TextView thirdCard;

  /**
   * The arguments must keep the same order as the call in bind. Many neighbours share a type, such
   * as several TextView or CardView arguments, so two swapped arguments would still compile but
   * bind the wrong views.
   */
  private BuyEnergyFragmentBinding(@NonNull NestedScrollView rootView, @NonNull TextView bonus,
      @NonNull TextView bonus3, @NonNull TextView bonus4, @NonNull CardView buyNow,
      @NonNull CardView buyNow2, @NonNull CardView buyNow3, @NonNull CardView buyNow4,
      @NonNull ConstraintLayout energy1000, @NonNull TextView energy1000Price,
      @NonNull ConstraintLayout energy200, @NonNull TextView energy200Price,
      @NonNull ConstraintLayout energy50, @NonNull ConstraintLayout energy500,
      @NonNull TextView energy500Price, @NonNull TextView energy50Price,
      @NonNull TextView errorMessage, @NonNull TextView firstClass, @NonNull TextView fourthClass,
      @NonNull ProgressBar loading, @NonNull CardView materialCardView,
      @NonNull CardView materialCardView2, @NonNull CardView materialCardView3,
      @NonNull CardView materialCardView4, @NonNull TextView secondClass,
      @NonNull TextView thirdCard) {
    this.rootView = rootView;
    this.bonus = bonus;
    this.bonus3 = bonus3;
    this.bonus4 = bonus4;
    this.buyNow = buyNow;
    this.buyNow2 = buyNow2;
    this.buyNow3 = buyNow3;
    this.buyNow4 = buyNow4;
    this.energy1000 = energy1000;
    this.energy1000Price = energy1000Price;
    this.energy200 = energy200;
    this.energy200Price = energy200Price;
    this.energy50 = energy50;
    this.energy500 = energy500;
    this.energy500Price = energy500Price;
    this.energy50Price = energy50Price;
    this.errorMessage = errorMessage;
    this.firstClass = firstClass;
    this.fourthClass = fourthClass;
    this.loading = loading;
    this.materialCardView = materialCardView;
    this.materialCardView2 = materialCardView2;
    this.materialCardView3 = materialCardView3;
    this.materialCardView4 = materialCardView4;
    this.secondClass = secondClass;
    this.thirdCard = thirdCard;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BuyEnergyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build LayoutParams from, so the root's
    // layout_ attributes are not applied until the view is placed somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuyEnergyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is still passed so the root gets LayoutParams of the parent's type. attach stays
    // false so the returned view is the layout root that bind casts.
    View root = inflater.inflate(R.layout.buy_energy_fragment, parent, false);
    // addView is called on parent directly, so attachToParent true with a null parent throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuyEnergyFragmentBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    // Each lookup writes its id before searching, so a break leaves id pointing at the view that
    // was missing. The lookups run in the order listed and stop at the first gap. For example, if
    // both energy_50 and loading are absent, only energy_50 is reported, because its lookup comes
    // earlier.
    missingId: {
      id = R.id.bonus;
      TextView bonus = ViewBindings.findChildViewById(rootView, id);
      if (bonus == null) {
        break missingId;
      }

      // The id names use underscores while the fields drop them, for example bonus_3 is held in
      // bonus3. Renaming an id in the layout therefore changes the R.id name used here.
      id = R.id.bonus_3;
      TextView bonus3 = ViewBindings.findChildViewById(rootView, id);
      if (bonus3 == null) {
        break missingId;
      }

      id = R.id.bonus_4;
      TextView bonus4 = ViewBindings.findChildViewById(rootView, id);
      if (bonus4 == null) {
        break missingId;
      }

      id = R.id.buy_now;
      CardView buyNow = ViewBindings.findChildViewById(rootView, id);
      if (buyNow == null) {
        break missingId;
      }

      id = R.id.buy_now_2;
      CardView buyNow2 = ViewBindings.findChildViewById(rootView, id);
      if (buyNow2 == null) {
        break missingId;
      }

      id = R.id.buy_now_3;
      CardView buyNow3 = ViewBindings.findChildViewById(rootView, id);
      if (buyNow3 == null) {
        break missingId;
      }

      id = R.id.buy_now_4;
      CardView buyNow4 = ViewBindings.findChildViewById(rootView, id);
      if (buyNow4 == null) {
        break missingId;
      }

      id = R.id.energy_1000;
      // findChildViewById is generic and the result is cast to the declared local type. A view
      // under this id that is not a ConstraintLayout throws ClassCastException here, not the
      // missing-view error.
      ConstraintLayout energy1000 = ViewBindings.findChildViewById(rootView, id);
      if (energy1000 == null) {
        break missingId;
      }

      id = R.id.energy_1000_price;
      TextView energy1000Price = ViewBindings.findChildViewById(rootView, id);
      if (energy1000Price == null) {
        break missingId;
      }

      id = R.id.energy_200;
      ConstraintLayout energy200 = ViewBindings.findChildViewById(rootView, id);
      if (energy200 == null) {
        break missingId;
      }

      id = R.id.energy_200_price;
      TextView energy200Price = ViewBindings.findChildViewById(rootView, id);
      if (energy200Price == null) {
        break missingId;
      }

      id = R.id.energy_50;
      ConstraintLayout energy50 = ViewBindings.findChildViewById(rootView, id);
      if (energy50 == null) {
        break missingId;
      }

      id = R.id.energy_500;
      ConstraintLayout energy500 = ViewBindings.findChildViewById(rootView, id);
      if (energy500 == null) {
        break missingId;
      }

      id = R.id.energy_500_price;
      TextView energy500Price = ViewBindings.findChildViewById(rootView, id);
      if (energy500Price == null) {
        break missingId;
      }

      id = R.id.energy_50_price;
      TextView energy50Price = ViewBindings.findChildViewById(rootView, id);
      if (energy50Price == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.first_class;
      TextView firstClass = ViewBindings.findChildViewById(rootView, id);
      if (firstClass == null) {
        break missingId;
      }

      id = R.id.fourth_class;
      TextView fourthClass = ViewBindings.findChildViewById(rootView, id);
      if (fourthClass == null) {
        break missingId;
      }

      id = R.id.loading;
      // loading is the only ProgressBar in this holder; the other views are TextView, CardView or
      // ConstraintLayout.
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.materialCardView;
      CardView materialCardView = ViewBindings.findChildViewById(rootView, id);
      if (materialCardView == null) {
        break missingId;
      }

      id = R.id.materialCardView_2;
      CardView materialCardView2 = ViewBindings.findChildViewById(rootView, id);
      if (materialCardView2 == null) {
        break missingId;
      }

      id = R.id.materialCardView_3;
      CardView materialCardView3 = ViewBindings.findChildViewById(rootView, id);
      if (materialCardView3 == null) {
        break missingId;
      }

      id = R.id.materialCardView_4;
      CardView materialCardView4 = ViewBindings.findChildViewById(rootView, id);
      if (materialCardView4 == null) {
        break missingId;
      }

      id = R.id.second_class;
      TextView secondClass = ViewBindings.findChildViewById(rootView, id);
      if (secondClass == null) {
        break missingId;
      }

      id = R.id.third_card;
      TextView thirdCard = ViewBindings.findChildViewById(rootView, id);
      if (thirdCard == null) {
        break missingId;
      }

      // The root itself is not looked up by id; it is cast, and the cast throws ClassCastException
      // if the layout root is not a NestedScrollView.
      return new BuyEnergyFragmentBinding((NestedScrollView) rootView, bonus, bonus3, bonus4,
          buyNow, buyNow2, buyNow3, buyNow4, energy1000, energy1000Price, energy200,
          energy200Price, energy50, energy500, energy500Price, energy50Price, errorMessage,
          firstClass, fourthClass, loading, materialCardView, materialCardView2, materialCardView3,
          materialCardView4, secondClass, thirdCard);
    }
    // getResourceName returns a name of the form package:id/entry, so the message reads like
    // "Missing required view with ID: ...:id/errorMessage".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
