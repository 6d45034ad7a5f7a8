/*
 * Binds the layout_game_over layout to three views under a ConstraintLayout root: an error text,
 * an inner FrameLayout and a loading bar. inflate builds the view tree and passes it to bind. bind
 * resolves the three ids in order and throws naming the first absent one, so every field of a
 * built instance is non-null.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.torvavo.moko.R;

public final class LayoutGameOverBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView errorMessage;

  /**
   * A child FrameLayout distinct from the ConstraintLayout returned by getRoot.
   */
  @NonNull
  public final FrameLayout gameOverRoot;

  @NonNull
  public final ProgressBar loadingBar;

  private LayoutGameOverBinding(@NonNull ConstraintLayout rootView, @NonNull TextView errorMessage,
      @NonNull FrameLayout gameOverRoot, @NonNull ProgressBar loadingBar) {
    this.rootView = rootView;
    this.errorMessage = errorMessage;
    this.gameOverRoot = gameOverRoot;
    this.loadingBar = loadingBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGameOverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGameOverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches through addView rather than the inflater, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_game_over, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGameOverBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so this id must sit on a descendant, not
      // on the root element itself.
      id = R.id.game_over_root;
      FrameLayout gameOverRoot = ViewBindings.findChildViewById(rootView, id);
      if (gameOverRoot == null) {
        break missingId;
      }

      id = R.id.loadingBar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new LayoutGameOverBinding((ConstraintLayout) rootView, errorMessage, gameOverRoot,
          loadingBar);
    }
    // id still holds the first failed lookup; a missing errorMessage, checked first, hides any
    // later absence.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
