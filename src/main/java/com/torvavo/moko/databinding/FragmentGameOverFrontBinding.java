/*
 * Gives typed access to the views of the fragment_game_over_front layout: two MaterialButtons, two
 * text fields plus a title and subtitle, four CardViews and an ImageView. Instances come from
 * inflate, which builds the tree from the layout and passes its root to bind, or from bind on a
 * tree already built. bind checks eleven ids in a fixed order and stops at the first missing view
 * with a NullPointerException that names it. When all are present, it casts the root to
 * ConstraintLayout and stores everything in final fields.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.torvavo.moko.R;

public final class FragmentGameOverFrontBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button1;

  @NonNull
  public final MaterialButton button2;

  @NonNull
  public final TextView favoriteItemField;

  @NonNull
  public final CardView firstCard;

  @NonNull
  public final TextView firstMetField;

  /**
   * playButton is held as an ImageView, not a button type, so only ImageView methods are available
   * on it without a cast.
   */
  @NonNull
  public final ImageView playButton;

  @NonNull
  public final CardView playMusic;

  @NonNull
  public final CardView secondCard;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final CardView thirdCard;

  @NonNull
  public final TextView title;

  /**
   * Private; bind is the only caller, and it passes views it has already checked for null.
   */
  private FragmentGameOverFrontBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton button1, @NonNull MaterialButton button2,
      @NonNull TextView favoriteItemField, @NonNull CardView firstCard,
      @NonNull TextView firstMetField, @NonNull ImageView playButton,
      @NonNull CardView playMusic, @NonNull CardView secondCard,
      @NonNull TextView subtitle, @NonNull CardView thirdCard, @NonNull TextView title) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.favoriteItemField = favoriteItemField;
    this.firstCard = firstCard;
    this.firstMetField = firstMetField;
    this.playButton = playButton;
    this.playMusic = playMusic;
    this.secondCard = secondCard;
    this.subtitle = subtitle;
    this.thirdCard = thirdCard;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGameOverFrontBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGameOverFrontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root even when parent is set, which
    // bind needs; parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_game_over_front, parent, false);
    // A true flag with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGameOverFrontBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Every failed lookup breaks to the throw after this block; completing all eleven lookups
    // reaches the return instead.
    missingId: {
      id = R.id.button1;
      MaterialButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      MaterialButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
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

      // Order matters only for the message: if playButton and title were both missing, playButton
      // is named because it is checked first.
      id = R.id.playButton;
      ImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.playMusic;
      CardView playMusic = ViewBindings.findChildViewById(rootView, id);
      if (playMusic == null) {
        break missingId;
      }

      id = R.id.second_card;
      CardView secondCard = ViewBindings.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.third_card;
      CardView thirdCard = ViewBindings.findChildViewById(rootView, id);
      if (thirdCard == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new FragmentGameOverFrontBinding((ConstraintLayout) rootView, button1, button2,
          favoriteItemField, firstCard, firstMetField, playButton, playMusic, secondCard, subtitle,
          thirdCard, title);
    }
    // id still holds the lookup that failed; getResourceName gives its full name, so a missing
    // first_card is reported as package:id/first_card.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
