/*
 * Gives typed access to the working_on_fragment layout: a ConstraintLayout root holding a progress
 * bar, a text view and a RecyclerView named workingOnList. Both inflate overloads route through
 * bind, which finds the three children by ID in a fixed order. bind either returns a binding with
 * all three set or throws naming the first missing ID, so holders of a binding can use every field
 * without null checks.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.torvavo.moko.R;

public final class WorkingOnFragmentBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final ProgressBar progressBar;

   @NonNull
   public final TextView whatsnext;

   @NonNull
   public final RecyclerView workingOnList;

   @NonNull
   public static WorkingOnFragmentBinding inflate(@NonNull LayoutInflater inflater) {
      // Without a parent, the root is not attached and receives no LayoutParams from a parent.
      return inflate(inflater, null, false);
   }

   @NonNull
   public static WorkingOnFragmentBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToRoot is false so the new root, not the parent, comes back for binding. When
      // attachToParent is true, parent must be non-null because the root is added to it by hand.
      View root = inflater.inflate(R.layout.working_on_fragment, parent, false);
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

   private WorkingOnFragmentBinding(@NonNull ConstraintLayout rootView,
       @NonNull ProgressBar progressBar, @NonNull TextView whatsnext,
       @NonNull RecyclerView workingOnList) {
      this.rootView = rootView;
      this.progressBar = progressBar;
      this.whatsnext = whatsnext;
      this.workingOnList = workingOnList;
   }

   @NonNull
   public static WorkingOnFragmentBinding bind(@NonNull View rootView) {
      // The first missing child view breaks out of the block and is reported by its ID.
      int id;
      // Example: if progressBar resolves but whatsnext does not, the break skips the workingOnList
      // lookup, and the exception names whatsnext.
      missingId: {
        id = R.id.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
          break missingId;
        }

        id = R.id.whatsnext;
        TextView whatsnext = ViewBindings.findChildViewById(rootView, id);
        if (whatsnext == null) {
          break missingId;
        }

        id = R.id.workingOnList;
        RecyclerView workingOnList = ViewBindings.findChildViewById(rootView, id);
        if (workingOnList == null) {
          break missingId;
        }

        // Requires a ConstraintLayout root; another root type fails the cast with
        // ClassCastException.
        return new WorkingOnFragmentBinding((ConstraintLayout) rootView, progressBar, whatsnext,
            workingOnList);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
