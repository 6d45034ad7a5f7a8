/*
 * Binds the fragment_game_forget layout to fields for its loading bar, subtitle and title. inflate
 * builds the tree and hands it to bind, or bind can be used on an existing tree. bind finds the
 * three children in order and throws a NullPointerException naming the first missing one. Fields
 * are final and are set once.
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

import com.torvavo.moko.R;

public final class FragmentGameForgetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private FragmentGameForgetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar loadingBar, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.loadingBar = loadingBar;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGameForgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGameForgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root, not parent; the addView below
    // does the attaching when asked.
    View root = inflater.inflate(R.layout.fragment_game_forget, parent, false);
    // When true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGameForgetBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.loadingBar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      // The subtitle and title ids are also looked up by other bindings in this package; the
      // search stays beneath this rootView, so matches in other trees do not interfere.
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

      return new FragmentGameForgetBinding((ConstraintLayout) rootView, loadingBar, subtitle,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
