/*
 * Binds the room_category layout's CardView background and title text under a ConstraintLayout
 * root. inflate creates the tree and calls bind. bind looks up background first, then title, and
 * throws with the name of the first id it cannot find.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.torvavo.moko.R;

public final class RoomCategoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView background;

  @NonNull
  public final TextView title;

  private RoomCategoryBinding(@NonNull ConstraintLayout rootView, @NonNull CardView background,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.background = background;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoomCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RoomCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is left to the check below. Requesting
    // attachment with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.room_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoomCategoryBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.background;
      // The background id must hold a CardView or a subclass of it; any other view type fails this
      // cast with ClassCastException.
      CardView background = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast runs last, so the layout's root must be a ConstraintLayout for getRoot to
      // return it typed.
      return new RoomCategoryBinding((ConstraintLayout) rootView, background, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
