/*
 * Binds the views of the add_app_quest_layout resource to typed, final fields, so callers can
 * reach them without repeated id lookups. Either inflate overload builds the view tree and hands
 * it to bind. bind looks up seventeen child ids in a fixed order and fails on the first one that
 * is absent. A successful bind passes every found view to the private constructor, so a returned
 * binding never holds a null field. getRoot exposes the top-level ConstraintLayout for placing the
 * layout in a screen or parent.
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
 * Instances come only from bind, because the constructor is private. Every field is final, so each
 * binding keeps pointing at the views of the one tree it was built from.
 */
public final class AddAppQuestLayoutBinding {
  /**
   * Top-level view of the bound tree, kept private and exposed through getRoot. bind stores its
   * rootView argument here after casting it to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a plain View, so bind applies no cast and accepts any view class carrying the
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
   * Only bind calls this, and only after every lookup returned a non-null view. That is what keeps
   * the NonNull marks on the fields true.
   */
  private AddAppQuestLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull View actionDivider,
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
   * Returns the same object that bind received, for placing the layout on screen or in a parent.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static AddAppQuestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddAppQuestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root from it. Passing
    // false keeps the inflater from attaching; attaching, if wanted, happens in the check below.
    View root = inflater.inflate(R.layout.add_app_quest_layout, parent, false);
    // A parent is required when attachToParent is true; with a null parent, addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root that already holds these ids, such as one inflated elsewhere; both inflate
   * overloads also end here.
   */
  @NonNull
  public static AddAppQuestLayoutBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed, which the error message below reports.
    int id;
    // Each lookup sets id first, then breaks out of this block on null. Reaching the return at the
    // end of the block means all seventeen views were found.
    missingId: {
      // Lookups run in declaration order and stop at the first miss. Example: if action_divider is
      // present but app_poster is missing, id holds R.id.app_poster at the break, the remaining
      // fifteen ids are never checked, and the message names app_poster.
      id = R.id.action_divider;
      View actionDivider = ViewBindings.findChildViewById(rootView, id);
      if (actionDivider == null) {
        break missingId;
      }

      id = R.id.app_poster;
      // The null test does not guard the cast: a view with this id but of another class makes bind
      // throw ClassCastException instead of the missing-id error.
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

      // rootView is cast only here, after all children were found, so a root that is not a
      // ConstraintLayout fails with ClassCastException only once every child id has resolved.
      return new AddAppQuestLayoutBinding((ConstraintLayout) rootView, actionDivider, appPoster,
          appSubtitle, appTitle, bottomButton, card, characterMutations, energyContainerView,
          energyView, experienceView, expiry, geoRewardsContainer, maxProgressText, minProgressText,
          progressBar, remainingText, tag);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the view rather than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException carrying that name rather than as a null
    // return, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
