/*
 * Binds the geo_quest_layout layout to fourteen typed view fields under a ConstraintLayout root.
 * The views include cards, text views, images, a progress bar and linear containers. inflate
 * builds the view tree and passes its root to bind. bind resolves every id in a fixed order and
 * stops at the first missing one, throwing with that view's resource name. Otherwise it hands all
 * fourteen views and the root to the private constructor. No state is kept besides these final
 * references, so a binding is only valid for the tree it was bound to.
 */
package com.torvavo.moko.databinding;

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
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.torvavo.moko.R;

/**
 * All fields refer into one inflated tree; binding another tree means calling bind again and
 * getting a new instance.
 */
public final class GeoQuestLayoutBinding {
  @NonNull
  private final ConstraintLayout rootView;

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
  public final LinearLayout geoConfirm;

  @NonNull
  public final ImageView geoConfirmIcon;

  @NonNull
  public final ProgressBar geoConfirmProgress;

  @NonNull
  public final TextView geoConfirmTextview;

  @NonNull
  public final TextView geoExpiration;

  @NonNull
  public final LinearLayout geoOpenMaps;

  @NonNull
  public final ImageView geoPoster;

  @NonNull
  public final MaterialCardView geoRewardsContainer;

  @NonNull
  public final TextView geoTitle;

  /**
   * Private, and called only from bind after all fourteen lookups succeed, so every argument is
   * non-null.
   */
  private GeoQuestLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView card, @NonNull LinearLayout characterMutations,
      @NonNull LinearLayout energyContainerView, @NonNull TextView energyView,
      @NonNull TextView experienceView, @NonNull LinearLayout geoConfirm,
      @NonNull ImageView geoConfirmIcon, @NonNull ProgressBar geoConfirmProgress,
      @NonNull TextView geoConfirmTextview, @NonNull TextView geoExpiration,
      @NonNull LinearLayout geoOpenMaps, @NonNull ImageView geoPoster,
      @NonNull MaterialCardView geoRewardsContainer, @NonNull TextView geoTitle) {
    this.rootView = rootView;
    this.card = card;
    this.characterMutations = characterMutations;
    this.energyContainerView = energyContainerView;
    this.energyView = energyView;
    this.experienceView = experienceView;
    this.geoConfirm = geoConfirm;
    this.geoConfirmIcon = geoConfirmIcon;
    this.geoConfirmProgress = geoConfirmProgress;
    this.geoConfirmTextview = geoConfirmTextview;
    this.geoExpiration = geoExpiration;
    this.geoOpenMaps = geoOpenMaps;
    this.geoPoster = geoPoster;
    this.geoRewardsContainer = geoRewardsContainer;
    this.geoTitle = geoTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the exact view given to bind, cast to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static GeoQuestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent leaves the root detached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GeoQuestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false; attaching happens through addView below, which throws a
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.geo_quest_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeoQuestLayoutBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // The lookups run in field order, and the first null jumps out with id still set. Example: if
    // geo_confirm_icon and geo_poster were both missing, geo_confirm_icon is checked sixth and
    // geo_poster twelfth, so the exception names geo_confirm_icon.
    missingId: {
      id = R.id.card;
      // findChildViewById searches the root's children and their descendants, not the root itself,
      // so an id placed only on the root is never found.
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.character_mutations;
      LinearLayout characterMutations = ViewBindings.findChildViewById(rootView, id);
      if (characterMutations == null) {
        break missingId;
      }

      id = R.id.energy_container_view;
      LinearLayout energyContainerView = ViewBindings.findChildViewById(rootView, id);
      if (energyContainerView == null) {
        break missingId;
      }

      id = R.id.energy_view;
      TextView energyView = ViewBindings.findChildViewById(rootView, id);
      if (energyView == null) {
        break missingId;
      }

      id = R.id.experience_view;
      TextView experienceView = ViewBindings.findChildViewById(rootView, id);
      if (experienceView == null) {
        break missingId;
      }

      id = R.id.geo_confirm;
      LinearLayout geoConfirm = ViewBindings.findChildViewById(rootView, id);
      if (geoConfirm == null) {
        break missingId;
      }

      id = R.id.geo_confirm_icon;
      ImageView geoConfirmIcon = ViewBindings.findChildViewById(rootView, id);
      if (geoConfirmIcon == null) {
        break missingId;
      }

      id = R.id.geo_confirm_progress;
      ProgressBar geoConfirmProgress = ViewBindings.findChildViewById(rootView, id);
      if (geoConfirmProgress == null) {
        break missingId;
      }

      id = R.id.geo_confirm_textview;
      TextView geoConfirmTextview = ViewBindings.findChildViewById(rootView, id);
      if (geoConfirmTextview == null) {
        break missingId;
      }

      id = R.id.geo_expiration;
      TextView geoExpiration = ViewBindings.findChildViewById(rootView, id);
      if (geoExpiration == null) {
        break missingId;
      }

      id = R.id.geo_open_maps;
      LinearLayout geoOpenMaps = ViewBindings.findChildViewById(rootView, id);
      if (geoOpenMaps == null) {
        break missingId;
      }

      id = R.id.geo_poster;
      ImageView geoPoster = ViewBindings.findChildViewById(rootView, id);
      if (geoPoster == null) {
        break missingId;
      }

      id = R.id.geo_rewards_container;
      // A view with the right id but a type other than MaterialCardView fails with
      // ClassCastException at this typed assignment rather than at the null check.
      MaterialCardView geoRewardsContainer = ViewBindings.findChildViewById(rootView, id);
      if (geoRewardsContainer == null) {
        break missingId;
      }

      id = R.id.geo_title;
      TextView geoTitle = ViewBindings.findChildViewById(rootView, id);
      if (geoTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root element is not a
      // ConstraintLayout.
      return new GeoQuestLayoutBinding((ConstraintLayout) rootView, card, characterMutations,
          energyContainerView, energyView, experienceView, geoConfirm, geoConfirmIcon,
          geoConfirmProgress, geoConfirmTextview, geoExpiration, geoOpenMaps, geoPoster,
          geoRewardsContainer, geoTitle);
    }
    // Reached only after a break, so id names the first missing view in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
