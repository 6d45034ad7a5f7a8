/*
 * Wraps the transparency_fragment layout, whose root is a NestedScrollView, and exposes no child
 * views, only the root through getRoot. Both inflate overloads end in bind, which checks for null
 * and casts.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.torvavo.moko.R;

public final class TransparencyFragmentBinding implements ViewBinding {
   @NonNull
   private final NestedScrollView rootView;

   @NonNull
   public static TransparencyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static TransparencyFragmentBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToRoot false makes inflate return the scroll view itself. parent must be non-null
      // when attachToParent is true, because addView is then called on it.
      View root = inflater.inflate(R.layout.transparency_fragment, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   @Override
   public NestedScrollView getRoot() {
      return rootView;
   }

   private TransparencyFragmentBinding(@NonNull NestedScrollView rootView) {
      this.rootView = rootView;
   }

   @NonNull
   public static TransparencyFragmentBinding bind(@NonNull View rootView) {
      // The @NonNull annotation is not enforced at run time, so a null argument is rejected here
      // with the message rootView instead of failing later.
      if (rootView == null) {
        throw new NullPointerException("rootView");
      }

      // Requires the root to be a NestedScrollView; any other type throws ClassCastException.
      return new TransparencyFragmentBinding((NestedScrollView) rootView);
   }
}
