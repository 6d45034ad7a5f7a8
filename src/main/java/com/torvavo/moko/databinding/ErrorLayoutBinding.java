/*
 * Wraps the error_layout root as a typed ConstraintLayout, exposed through both getRoot and the
 * public root field, which hold the same object. There are no child views to look up, so bind does
 * no searching and fails only on a null argument or on a root that is not a ConstraintLayout.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvavo.moko.R;

public final class ErrorLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout root;

  private ErrorLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.error_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorLayoutBinding bind(@NonNull View rootView) {
    // Checked by hand so that a null argument fails here with the message rootView instead of
    // failing later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ConstraintLayout root = (ConstraintLayout) rootView;

    return new ErrorLayoutBinding((ConstraintLayout) rootView, root);
  }
}
