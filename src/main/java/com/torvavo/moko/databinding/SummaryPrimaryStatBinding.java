/*
 * Gives typed access to the summary_primary_stat layout: a MaterialCardView root holding a
 * circular avatar, a progress bar and six text views for titles, experience and level values. Both
 * inflate overloads end in bind. bind resolves the eight required children by ID in a fixed order
 * and stops at the first one that is absent. A returned binding therefore always holds all eight
 * views. A layout missing any of them yields a NullPointerException whose message carries that
 * view's resource name.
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
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.torvavo.moko.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class SummaryPrimaryStatBinding implements ViewBinding {
   @NonNull
   private final MaterialCardView rootView;

   @NonNull
   public final CircleImageView avatar;

   @NonNull
   public final TextView currentExp;

   @NonNull
   public final TextView exp;

   @NonNull
   public final TextView levelTitle;

   @NonNull
   public final TextView levelValue;

   @NonNull
   public final ProgressBar progressBar;

   @NonNull
   public final TextView subtitle;

   @NonNull
   public final TextView title;

   @NonNull
   public static SummaryPrimaryStatBinding inflate(@NonNull LayoutInflater inflater) {
      // Inflates without a parent, so the card is not attached and gets no LayoutParams from a
      // parent.
      return inflate(inflater, null, false);
   }

   @NonNull
   public static SummaryPrimaryStatBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      // Passing false to the inflater makes it return the card itself rather than the parent,
      // which bind requires. Attaching then happens through addView, so parent must be non-null if
      // attachToParent is true.
      View root = inflater.inflate(R.layout.summary_primary_stat, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   @Override
   public MaterialCardView getRoot() {
      return rootView;
   }

   private SummaryPrimaryStatBinding(@NonNull MaterialCardView rootView,
       @NonNull CircleImageView avatar, @NonNull TextView currentExp, @NonNull TextView exp,
       @NonNull TextView levelTitle, @NonNull TextView levelValue, @NonNull ProgressBar progressBar,
       @NonNull TextView subtitle, @NonNull TextView title) {
      this.rootView = rootView;
      this.avatar = avatar;
      this.currentExp = currentExp;
      this.exp = exp;
      this.levelTitle = levelTitle;
      this.levelValue = levelValue;
      this.progressBar = progressBar;
      this.subtitle = subtitle;
      this.title = title;
   }

   @NonNull
   public static SummaryPrimaryStatBinding bind(@NonNull View rootView) {
      // The first missing child view breaks out of the block and is reported by its ID.
      int id;
      // Each step first stores the ID in id, so when a lookup returns null the break leaves id
      // naming exactly that view. Example: if avatar, current_exp and exp resolve but level_title
      // does not, the remaining five lookups are skipped and the message names level_title.
      missingId: {
        id = R.id.avatar;
        CircleImageView avatar = ViewBindings.findChildViewById(rootView, id);
        if (avatar == null) {
          break missingId;
        }

        id = R.id.current_exp;
        TextView currentExp = ViewBindings.findChildViewById(rootView, id);
        if (currentExp == null) {
          break missingId;
        }

        id = R.id.exp;
        TextView exp = ViewBindings.findChildViewById(rootView, id);
        if (exp == null) {
          break missingId;
        }

        id = R.id.level_title;
        TextView levelTitle = ViewBindings.findChildViewById(rootView, id);
        if (levelTitle == null) {
          break missingId;
        }

        id = R.id.level_value;
        TextView levelValue = ViewBindings.findChildViewById(rootView, id);
        if (levelValue == null) {
          break missingId;
        }

        // The ID here is progressBar in camel case, unlike the snake-case IDs around it. The field
        // name follows the ID as written.
        id = R.id.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
          break missingId;
        }

        id = R.id.subtitle;
        TextView subtitle = ViewBindings.findChildViewById(rootView, id);
        if (subtitle == null) {
          break missingId;
        }

        id = R.id.title;
        TextView title = ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
          break missingId;
        }

        // The root must be a MaterialCardView for this cast to pass; a different root type throws
        // ClassCastException.
        return new SummaryPrimaryStatBinding((MaterialCardView) rootView, avatar, currentExp, exp,
            levelTitle, levelValue, progressBar, subtitle, title);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
