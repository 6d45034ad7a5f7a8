/*
 * Binds nine child views of the rewards_tab layout, under a ConstraintLayout root, to final
 * fields; these are the same ids and types that RewardsMonoTabBinding binds from rewards_mono_tab.
 * Callers either use inflate, which creates the tree and hands it to bind, or call bind on a view
 * they already hold. bind tries each id in turn; on the first absent one it leaves the labeled
 * block and throws with that id's resource name. Otherwise it passes all the views to the private
 * constructor, the only place the fields are set.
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

public final class RewardsTabBinding implements ViewBinding {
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

  @NonNull
  public final MaterialCardView questImagePlaceholder;

  @NonNull
  public final TextView questImagePlaceholderTextview;

  private RewardsTabBinding(@NonNull ConstraintLayout rootView,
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
  public static RewardsTabBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and stays
    // unattached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RewardsTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.rewards_tab, parent, false);
    // addView runs only on request, after inflation with attachToRoot false, so the view is never
    // added twice. A null parent here throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RewardsTabBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Because id is assigned before each lookup, at any break it names the view just searched
      // for. For example, if completed_view is absent, the block exits with id equal to
      // R.id.completed_view, and the later ids are never tried.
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
      // The cast expects a MaterialCardView. A plain CardView under this id would throw
      // ClassCastException, which the missing-view check does not cover.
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

      // The constructor receives only non-null views, so every public field stays non-null, as its
      // annotation states.
      return new RewardsTabBinding((ConstraintLayout) rootView, characterMutations, completedView,
          energyContainerView, energyView, experienceView, questImage, questImageName,
          questImagePlaceholder, questImagePlaceholderTextview);
    }
    // The id left by the break is turned into its package:type/entry name, giving a message that
    // ends in a name such as id/quest_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
