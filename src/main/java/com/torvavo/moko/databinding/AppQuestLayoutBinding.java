/*
 * Maps the views of the app_quest_layout resource onto typed, final fields. The inflate overloads
 * build the tree and call bind. bind resolves seventeen child ids in a fixed order and throws on
 * the first one that is absent; otherwise it passes them all to the private constructor. Apart
 * from the layout it inflates, the lookups, field types and error path match
 * AddAppQuestLayoutBinding. If an id is renamed or removed in this layout, bind fails until the
 * matching lookup changes too.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.torvavo.moko.R;

/**
 * Instances exist only through bind, because the constructor is private. All fields are final, so
 * a binding keeps pointing at the views it was created with.
 */
public final class AppQuestLayoutBinding {
  /**
   * Returned by getRoot; bind stores its argument here after casting it to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Kept as a plain View, so bind performs no cast for it and accepts any view class with the
   * action_divider id.
   */
  @NonNull
  public final View actionDivider;

  @NonNull
  public final ImageView appPoster;

  @NonNull
  public final TextView appSubtitle;

  @NonNull
  public final TextView appTitle;

  @NonNull
  public final MaterialButton bottomButton;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final LinearLayout characterMutations;

  @NonNull
  public final LinearLayout energyContainerView;

  @NonNull
  public final TextView energyView;

  @NonNull
  public final TextView experienceView;

  @NonNull
  public final TextView expiry;

  @NonNull
  public final MaterialCardView geoRewardsContainer;

  @NonNull
  public final TextView maxProgressText;

  @NonNull
  public final TextView minProgressText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView remainingText;

  @NonNull
  public final TextView tag;

  /**
   * Reached only from bind, once each lookup has given a non-null view. That is what keeps the
   * NonNull marks on the fields true.
   */
  private AppQuestLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull View actionDivider,
      @NonNull ImageView appPoster, @NonNull TextView appSubtitle, @NonNull TextView appTitle,
      @NonNull MaterialButton bottomButton, @NonNull MaterialCardView card,
      @NonNull LinearLayout characterMutations, @NonNull LinearLayout energyContainerView,
      @NonNull TextView energyView, @NonNull TextView experienceView, @NonNull TextView expiry,
      @NonNull MaterialCardView geoRewardsContainer, @NonNull TextView maxProgressText,
      @NonNull TextView minProgressText, @NonNull ProgressBar progressBar,
      @NonNull TextView remainingText, @NonNull TextView tag) {
    this.rootView = rootView;
    this.actionDivider = actionDivider;
    this.appPoster = appPoster;
    this.appSubtitle = appSubtitle;
    this.appTitle = appTitle;
    this.bottomButton = bottomButton;
    this.card = card;
    this.characterMutations = characterMutations;
    this.energyContainerView = energyContainerView;
    this.energyView = energyView;
    this.experienceView = experienceView;
    this.expiry = expiry;
    this.geoRewardsContainer = geoRewardsContainer;
    this.maxProgressText = maxProgressText;
    this.minProgressText = minProgressText;
    this.progressBar = progressBar;
    this.remainingText = remainingText;
    this.tag = tag;
  }

  /**
   * Gives back the top-level view, the same object bind was given, for placing the layout in a
   * screen or parent.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attaching; the root then gets no layout params
   * from a container.
   */
  @NonNull
  public static AppQuestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppQuestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed over only so the inflater can build layout params for the root. Passing
    // false stops the inflater from attaching it, which is left to the check below.
    View root = inflater.inflate(R.layout.app_quest_layout, parent, false);
    // When attachToParent is true the parent has to be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any root that already contains these ids, not only one made by inflate.
   */
  @NonNull
  public static AppQuestLayoutBinding bind(@NonNull View rootView) {
    // Declared before the labeled block so that, after a break, it still holds the id that could
    // not be found.
    int id;
    // A break leaves this block straight to the error path. Falling through to its return means
    // all seventeen views exist.
    missingId: {
      // Example of the order: with action_divider, app_poster and app_subtitle present and
      // app_title absent, id is R.id.app_title at the break. The thirteen later lookups never run,
      // and the exception names app_title.
      id = R.id.action_divider;
      View actionDivider = ViewBindings.findChildViewById(rootView, id);
      if (actionDivider == null) {
        break missingId;
      }

      id = R.id.app_poster;
      ImageView appPoster = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (appPoster == null) {
        break missingId;
      }

      id = R.id.app_subtitle;
      TextView appSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (appSubtitle == null) {
        break missingId;
      }

      id = R.id.app_title;
      TextView appTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.bottom_button;
      // The null check does not guard the cast: a view with this id that is not a MaterialButton
      // makes bind throw ClassCastException.
      MaterialButton bottomButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (bottomButton == null) {
        break missingId;
      }

      id = R.id.card;
      MaterialCardView card = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.character_mutations;
      LinearLayout characterMutations = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (characterMutations == null) {
        break missingId;
      }

      id = R.id.energy_container_view;
      LinearLayout energyContainerView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (energyContainerView == null) {
        break missingId;
      }

      id = R.id.energy_view;
      TextView energyView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (energyView == null) {
        break missingId;
      }

      id = R.id.experience_view;
      TextView experienceView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (experienceView == null) {
        break missingId;
      }

      id = R.id.expiry;
      TextView expiry = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (expiry == null) {
        break missingId;
      }

      id = R.id.geo_rewards_container;
      MaterialCardView geoRewardsContainer = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (geoRewardsContainer == null) {
        break missingId;
      }

      id = R.id.max_progress_text;
      TextView maxProgressText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (maxProgressText == null) {
        break missingId;
      }

      id = R.id.min_progress_text;
      TextView minProgressText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (minProgressText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.remaining_text;
      TextView remainingText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (remainingText == null) {
        break missingId;
      }

      id = R.id.tag;
      TextView tag = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tag == null) {
        break missingId;
      }

      // rootView is cast only after every child was found, so a root of another class throws
      // ClassCastException at this point.
      return new AppQuestLayoutBinding((ConstraintLayout) rootView, actionDivider, appPoster,
          appSubtitle, appTitle, bottomButton, card, characterMutations, energyContainerView,
          energyView, experienceView, expiry, geoRewardsContainer, maxProgressText, minProgressText,
          progressBar, remainingText, tag);
    }
    // getResourceName yields the package:type/entry form of the id, so the message names the view
    // rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends bind with a NullPointerException instead of returning a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
