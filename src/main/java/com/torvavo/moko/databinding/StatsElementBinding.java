/*
 * Wraps a view tree built from the stats_element layout and holds typed references to four
 * required children: a value text, a progress bar, a mutation text and a round image. Callers get
 * an instance from inflate, which builds the tree and hands it to bind, or from bind directly on a
 * tree they already have. bind looks up each child by ID in a fixed order and throws at the first
 * one it cannot find. Because the constructor is private and only bind calls it, every returned
 * instance has all four fields set.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvavo.moko.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class StatsElementBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView characterValue;

  @NonNull
  public final ProgressBar energyIncreaseProgress;

  @NonNull
  public final TextView mutationView;

  @NonNull
  public final CircleImageView statsImage;

  /**
   * Private, so bind is the only caller, and it passes only views that were already checked for
   * null.
   */
  private StatsElementBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView characterValue, @NonNull ProgressBar energyIncreaseProgress,
      @NonNull TextView mutationView, @NonNull CircleImageView statsImage) {
    this.rootView = rootView;
    this.characterValue = characterValue;
    this.energyIncreaseProgress = energyIncreaseProgress;
    this.mutationView = mutationView;
    this.statsImage = statsImage;
  }

  @NonNull
  public View getRoot() {
    return getRoot_2();
  }

  @NonNull
  public ConstraintLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static StatsElementBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the inflater nothing to build the root's layout parameters from, and
    // false keeps the tree detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root; false
    // stops the inflater from attaching it, and the step below attaches it instead. If
    // attachToParent is true, parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.stats_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsElementBinding bind(@NonNull View rootView) {
    // id keeps the last ID tried, so the exception below names the first view that findChildViewById did not
    // return.
    int id;
    missingId: {
      id = R.id.character_value;
      TextView characterValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (characterValue == null) {
        break missingId;
      }

      id = R.id.energy_increase_progress;
      ProgressBar energyIncreaseProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (energyIncreaseProgress == null) {
        break missingId;
      }

      id = R.id.mutation_view;
      TextView mutationView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mutationView == null) {
        break missingId;
      }

      id = R.id.stats_image;
      CircleImageView statsImage = (CircleImageView) ViewBindings.findChildViewById(rootView, id);
      if (statsImage == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout; any other root type makes this cast throw
      // ClassCastException.
      return new StatsElementBinding((ConstraintLayout) rootView, characterValue,
          energyIncreaseProgress, mutationView, statsImage);
    }
    // If character_value and energy_increase_progress are found but mutation_view is not, control
    // jumps here with id set to R.id.mutation_view. The message then ends in that ID's full
    // resource name, in package:id/mutation_view form, and stats_image is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
