/*
 * Gives typed access to the views of the summary_interests_stat_element layout. It has the same
 * five fields as the friends stat element binding (avatar, boost, separator, status, title) under
 * a ConstraintLayout root, looked up in the same order. Both inflate overloads route through bind,
 * which either returns a binding with every field non-null or throws naming the first ID it could
 * not find.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.torvavo.moko.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class SummaryInterestsStatElementBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final CircleImageView avatar;

   @NonNull
   public final TextView boost;

   @NonNull
   public final View separator;

   @NonNull
   public final TextView status;

   @NonNull
   public final TextView title;

   @NonNull
   public static SummaryInterestsStatElementBinding inflate(@NonNull LayoutInflater inflater) {
      // No parent is given, so the root is neither attached nor given LayoutParams from a parent.
      return inflate(inflater, null, false);
   }

   @NonNull
   public static SummaryInterestsStatElementBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToRoot is false so inflate returns the new view itself for bind. When attachToParent
      // is true, the view is added to parent by hand, so parent must then be non-null.
      View root = inflater.inflate(R.layout.summary_interests_stat_element, parent, false);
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

   private SummaryInterestsStatElementBinding(@NonNull ConstraintLayout rootView,
       @NonNull CircleImageView avatar, @NonNull TextView boost, @NonNull View separator,
       @NonNull TextView status, @NonNull TextView title) {
      this.rootView = rootView;
      this.avatar = avatar;
      this.boost = boost;
      this.separator = separator;
      this.status = status;
      this.title = title;
   }

   @NonNull
   public static SummaryInterestsStatElementBinding bind(@NonNull View rootView) {
      // The first missing child view breaks out of the block and is reported by its ID.
      int id;
      // Example: if all of avatar, boost, separator and status resolve but title does not, id ends
      // as R.id.title, and the thrown message names that resource.
      missingId: {
        id = R.id.avatar;
        CircleImageView avatar = ViewBindings.findChildViewById(rootView, id);
        if (avatar == null) {
          break missingId;
        }

        id = R.id.boost;
        TextView boost = ViewBindings.findChildViewById(rootView, id);
        if (boost == null) {
          break missingId;
        }

        id = R.id.separator;
        View separator = ViewBindings.findChildViewById(rootView, id);
        if (separator == null) {
          break missingId;
        }

        id = R.id.status;
        TextView status = ViewBindings.findChildViewById(rootView, id);
        if (status == null) {
          break missingId;
        }

        id = R.id.title;
        TextView title = ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
          break missingId;
        }

        // Succeeds only when the layout's root is a ConstraintLayout; otherwise the cast throws
        // ClassCastException after every child lookup has already passed.
        return new SummaryInterestsStatElementBinding((ConstraintLayout) rootView, avatar, boost,
            separator, status, title);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
