/*
 * Binds nine child views of the rewards_mono_tab layout, under a ConstraintLayout root, to final
 * fields. inflate creates the tree and defers to bind. bind resolves the ids in declaration order
 * and exits the labeled block at the first lookup that returns null, then turns that id into a
 * resource name for the exception. The ids, their types and their order match those bound by
 * RewardsTabBinding, which reads a different layout file.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.torvavo.moko.R;

public final class RewardsMonoTabBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout characterMutations;

  @NonNull
  public final TextView completedView;

  @NonNull
  public final LinearLayout energyContainerView;

  @NonNull
  public final TextView energyView;

  @NonNull
  public final TextView experienceView;

  @NonNull
  public final ImageView questImage;

  @NonNull
  public final TextView questImageName;

  /**
   * Typed as MaterialCardView, so the view under quest_image_placeholder must be that card class
   * or a subclass for the cast in bind to pass.
   */
  @NonNull
  public final MaterialCardView questImagePlaceholder;

  @NonNull
  public final TextView questImagePlaceholderTextview;

  /**
   * Private, so an instance can only come from bind, after every reference has been checked
   * against null.
   */
  private RewardsMonoTabBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout characterMutations, @NonNull TextView completedView,
      @NonNull LinearLayout energyContainerView, @NonNull TextView energyView,
      @NonNull TextView experienceView, @NonNull ImageView questImage,
      @NonNull TextView questImageName, @NonNull MaterialCardView questImagePlaceholder,
      @NonNull TextView questImagePlaceholderTextview) {
    this.rootView = rootView;
    this.characterMutations = characterMutations;
    this.completedView = completedView;
    this.energyContainerView = energyContainerView;
    this.energyView = energyView;
    this.experienceView = experienceView;
    this.questImage = questImage;
    this.questImageName = questImageName;
    this.questImagePlaceholder = questImagePlaceholder;
    this.questImagePlaceholderTextview = questImagePlaceholderTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RewardsMonoTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RewardsMonoTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater only for layout params. attachToRoot stays false, so the
    // root is added at most once, by the addView call below.
    View root = inflater.inflate(R.layout.rewards_mono_tab, parent, false);
    // When attachToParent is true, the caller must pass a non-null parent; otherwise addView
    // throws NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RewardsMonoTabBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // If several ids are absent, the first in this sequence wins. For example, when both
      // energy_view and quest_image are missing, the lookup stops at energy_view, and id is left
      // set to it when the block exits.
      id = R.id.character_mutations;
      LinearLayout characterMutations = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (characterMutations == null) {
        break missingId;
      }

      id = R.id.completed_view;
      TextView completedView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (completedView == null) {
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

      id = R.id.quest_image;
      ImageView questImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (questImage == null) {
        break missingId;
      }

      id = R.id.quest_image_name;
      TextView questImageName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (questImageName == null) {
        break missingId;
      }

      id = R.id.quest_image_placeholder;
      MaterialCardView questImagePlaceholder =
          (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (questImagePlaceholder == null) {
        break missingId;
      }

      id = R.id.quest_image_placeholder_textview;
      TextView questImagePlaceholderTextview = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (questImagePlaceholderTextview == null) {
        break missingId;
      }

      // Casting rootView happens after all nine lookups, so a root that is not a ConstraintLayout
      // raises ClassCastException, not the missing-view message.
      return new RewardsMonoTabBinding((ConstraintLayout) rootView, characterMutations, completedView,
          energyContainerView, energyView, experienceView, questImage, questImageName,
          questImagePlaceholder, questImagePlaceholderTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
