/*
 * Binds the layout_intro layout to its ConstraintLayout root and one child FrameLayout. inflate
 * builds the tree and passes the root to bind, which throws if intro_root cannot be found beneath
 * it.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.torvavo.moko.R;

public final class LayoutIntroBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout introRoot;

  private LayoutIntroBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout introRoot) {
    this.rootView = rootView;
    this.introRoot = introRoot;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens through addView, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutIntroBinding bind(@NonNull View rootView) {
    // With a single lookup there is only one id to report, so no labelled block is needed.
    // intro_root must be on a descendant, since the root's own id is not searched.
    int id = R.id.intro_root;
    FrameLayout introRoot = ViewBindings.findChildViewById(rootView, id);
    if (introRoot == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
    return new LayoutIntroBinding((ConstraintLayout) rootView, introRoot);
  }
}
