/*
 * Wraps the unity layout, whose root is a RelativeLayout with no looked-up children. The root is
 * exposed twice, through the public root field and through getRoot. Both inflate overloads end in
 * bind, which null-checks the view and casts it.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torvavo.moko.R;

public final class UnityBinding implements ViewBinding {
   @NonNull
   private final RelativeLayout rootView;

   @NonNull
   public final RelativeLayout root;

   @NonNull
   public static UnityBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static UnityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
       boolean attachToParent) {
      // Inflating with attachToRoot false returns the RelativeLayout itself. When attachToParent
      // is true, parent must be non-null for the addView call.
      View root = inflater.inflate(R.layout.unity, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   @Override
   public RelativeLayout getRoot() {
      return rootView;
   }

   private UnityBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout root) {
      this.rootView = rootView;
      this.root = root;
   }

   @NonNull
   public static UnityBinding bind(@NonNull View rootView) {
      // A null view is rejected with a NullPointerException whose message is rootView, since
      // @NonNull is only an annotation.
      if (rootView == null) {
        throw new NullPointerException("rootView");
      }

      // root and rootView end up as the same object, so binding.root and getRoot() return the same
      // view; the cast throws if the root is not a RelativeLayout.
      RelativeLayout root = (RelativeLayout) rootView;

      return new UnityBinding((RelativeLayout) rootView, root);
   }
}
