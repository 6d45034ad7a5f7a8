/*
 * Binds a summary_character_stat_element view tree: a ConstraintLayout root with seven required
 * children, a round avatar image, a progress bar with a text on each side, a separator view, a
 * subtitle and a title. inflate builds the tree and passes it to bind. bind resolves the children
 * in a fixed order, stops at the first missing ID and throws with that ID's resource name. The
 * constructor is private, so every instance comes out of bind with all seven fields non-null.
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

public final class SummaryCharacterStatElementBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressBarLeftValue;

  @NonNull
  public final TextView progressBarRightValue;

  /**
   * Typed as plain View, so bind stores it without a cast and accepts any view class under this
   * ID.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Only bind calls this, after all seven lookups have returned non-null views.
   */
  private SummaryCharacterStatElementBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView avatar, @NonNull ProgressBar progressBar,
      @NonNull TextView progressBarLeftValue, @NonNull TextView progressBarRightValue,
      @NonNull View separator, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.progressBar = progressBar;
    this.progressBarLeftValue = progressBarLeftValue;
    this.progressBarRightValue = progressBarRightValue;
    this.separator = separator;
    this.subtitle = subtitle;
    this.title = title;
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
  public static SummaryCharacterStatElementBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a parent and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SummaryCharacterStatElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters; when attachToParent is true it must be
    // non-null for the addView call below.
    View root = inflater.inflate(R.layout.summary_character_stat_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SummaryCharacterStatElementBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up, so the message after the block names the lookup that failed.
    int id;
    missingId: {
      // The order of these lookups decides which ID is reported: if several views are missing, the
      // message names the first of them in this sequence.
      id = R.id.avatar;
      CircleImageView avatar = (CircleImageView) ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      // This ID name also appears in stats_layout, but each bind searches only the tree it is
      // given, so the two never clash.
      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBar_left_value;
      TextView progressBarLeftValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (progressBarLeftValue == null) {
        break missingId;
      }

      id = R.id.progressBar_right_value;
      TextView progressBarRightValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (progressBarRightValue == null) {
        break missingId;
      }

      id = R.id.separator;
      // No cast here, so a missing view is the only way this step can fail.
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new SummaryCharacterStatElementBinding((ConstraintLayout) rootView, avatar,
          progressBar, progressBarLeftValue, progressBarRightValue, separator, subtitle, title);
    }
    // Example: if avatar, progressBar and both value texts are found but separator is not, id
    // holds R.id.separator here and subtitle and title are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
