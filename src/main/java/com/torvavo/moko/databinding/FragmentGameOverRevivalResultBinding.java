/*
 * Binds the fragment_game_over_revival_result layout, making three TextViews, a ProgressBar and a
 * MaterialButton final fields of one instance. inflate creates the view tree and always routes it
 * through bind, and bind can also be called directly on an existing tree. Lookups run in
 * declaration order, and the first missing view ends bind with a NullPointerException that names
 * it.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.torvavo.moko.R;

public final class FragmentGameOverRevivalResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView messageTextView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressTextView;

  @NonNull
  public final TextView sentimentResultTextView;

  @NonNull
  public final MaterialButton tryAgainButton;

  private FragmentGameOverRevivalResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView messageTextView, @NonNull ProgressBar progressBar,
      @NonNull TextView progressTextView, @NonNull TextView sentimentResultTextView,
      @NonNull MaterialButton tryAgainButton) {
    this.rootView = rootView;
    this.messageTextView = messageTextView;
    this.progressBar = progressBar;
    this.progressTextView = progressTextView;
    this.sentimentResultTextView = sentimentResultTextView;
    this.tryAgainButton = tryAgainButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGameOverRevivalResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the result is an unattached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGameOverRevivalResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root, not parent, so bind gets the
    // view it expects; parent, when set, only supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_game_over_revival_result, parent, false);
    // Requires a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGameOverRevivalResultBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    // A break from any check skips the return and lands on the throw after the block.
    missingId: {
      id = R.id.messageTextView;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      // If progressBar and tryAgainButton are both missing, the message names progressBar, since
      // the checks stop at the first failure.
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

      id = R.id.sentimentResultTextView;
      TextView sentimentResultTextView = ViewBindings.findChildViewById(rootView, id);
      if (sentimentResultTextView == null) {
        break missingId;
      }

      id = R.id.tryAgainButton;
      MaterialButton tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      return new FragmentGameOverRevivalResultBinding((ConstraintLayout) rootView, messageTextView,
          progressBar, progressTextView, sentimentResultTextView, tryAgainButton);
    }
    // id holds the failed lookup; getResourceName expands it, so for a missing messageTextView the
    // message is "Missing required view with ID: " followed by package:id/messageTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
