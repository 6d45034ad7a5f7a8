/*
 * Exposes the views of the fragment_game_over_revival layout as final typed fields: a CardView, a
 * ProgressBar, an EditText, a save MaterialButton and two TextViews. The inflate methods build the
 * layout and call bind. bind looks the six children up in order and throws a NullPointerException
 * naming the first that is missing; otherwise it casts the root to ConstraintLayout and builds the
 * instance.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.torvavo.moko.R;

public final class FragmentGameOverRevivalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView inputCard;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final EditText messageField;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private FragmentGameOverRevivalBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView inputCard, @NonNull ProgressBar loadingBar,
      @NonNull EditText messageField, @NonNull MaterialButton saveButton,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.inputCard = inputCard;
    this.loadingBar = loadingBar;
    this.messageField = messageField;
    this.saveButton = saveButton;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGameOverRevivalBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and nothing attached, so the root element's layout attributes have no parent to
    // build parameters from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGameOverRevivalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root for bind; attaching happens
    // separately below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_game_over_revival, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGameOverRevivalBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Failed lookups break out to the error path; the return at the end is reached only when all
    // six views are found.
    missingId: {
      id = R.id.inputCard;
      CardView inputCard = ViewBindings.findChildViewById(rootView, id);
      if (inputCard == null) {
        break missingId;
      }

      // loadingBar shares its id with the one in the forget layout, but the search stays beneath
      // this rootView.
      id = R.id.loadingBar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.messageField;
      EditText messageField = ViewBindings.findChildViewById(rootView, id);
      if (messageField == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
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

      // The cast needs a ConstraintLayout root; any other root type throws ClassCastException.
      return new FragmentGameOverRevivalBinding((ConstraintLayout) rootView, inputCard, loadingBar,
          messageField, saveButton, subtitle, title);
    }
    // Builds the message from the resource name of id; a missing saveButton gives "Missing
    // required view with ID: " followed by package:id/saveButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
