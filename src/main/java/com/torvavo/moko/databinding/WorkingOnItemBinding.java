/*
 * Gives typed access to the working_on_item layout: a ConstraintLayout root with a
 * LottieAnimationView, a progress bar and three text views. Both inflate overloads end in bind.
 * bind resolves the five children by ID in a fixed order, starting with heart_animation_view. It
 * either returns a binding with all of them set or throws a NullPointerException naming the first
 * ID it could not find.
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
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.torvavo.moko.R;

public final class WorkingOnItemBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final LottieAnimationView heartAnimationView;

   @NonNull
   public final ProgressBar progressBar;

   @NonNull
   public final TextView progressTextView;

   @NonNull
   public final TextView subtitle;

   @NonNull
   public final TextView title;

   @NonNull
   public static WorkingOnItemBinding inflate(@NonNull LayoutInflater inflater) {
      // Inflates with no parent, so the root is left detached and gets no LayoutParams from a
      // parent.
      return inflate(inflater, null, false);
   }

   @NonNull
   public static WorkingOnItemBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      // The inflater is told not to attach so it returns the item root for bind. If attachToParent
      // is true, the root is added to parent here, which then must be non-null.
      View root = inflater.inflate(R.layout.working_on_item, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   @Override
   public ConstraintLayout getRoot() {
      return rootView;
   }

   private WorkingOnItemBinding(@NonNull ConstraintLayout rootView,
       @NonNull LottieAnimationView heartAnimationView, @NonNull ProgressBar progressBar,
       @NonNull TextView progressTextView, @NonNull TextView subtitle, @NonNull TextView title) {
      this.rootView = rootView;
      this.heartAnimationView = heartAnimationView;
      this.progressBar = progressBar;
      this.progressTextView = progressTextView;
      this.subtitle = subtitle;
      this.title = title;
   }

   @NonNull
   public static WorkingOnItemBinding bind(@NonNull View rootView) {
      // The first missing child view breaks out of the block and is reported by its ID.
      int id;
      // Each ID is written to id before its lookup, so a break leaves id naming the failed view.
      // Example: if heart_animation_view, progressBar and progressTextView resolve but subtitle
      // does not, the title lookup never runs and the message names subtitle.
      missingId: {
        id = R.id.heart_animation_view;
        LottieAnimationView heartAnimationView = ViewBindings.findChildViewById(rootView, id);
        if (heartAnimationView == null) {
          break missingId;
        }

        id = R.id.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
          break missingId;
        }

        id = R.id.progressTextView;
        TextView progressTextView = ViewBindings.findChildViewById(rootView, id);
        if (progressTextView == null) {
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

        // The cast to ConstraintLayout throws ClassCastException if the item layout's root is any
        // other type, even after all five children were found.
        return new WorkingOnItemBinding((ConstraintLayout) rootView, heartAnimationView, progressBar,
            progressTextView, subtitle, title);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
