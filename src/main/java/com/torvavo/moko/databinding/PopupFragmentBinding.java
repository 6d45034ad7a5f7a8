/*
 * Binds popup_fragment, a ConstraintLayout root with seven child views, each exposed as a typed
 * public field. inflate builds the tree and hands its root to bind. bind resolves each id in turn
 * from card_view to title. It returns a binding only when all seven are present and otherwise
 * throws a NullPointerException naming the first absent id.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvavo.moko.R;

public final class PopupFragmentBinding implements ViewBinding {
  /**
   * Reached only through getRoot; no public field names the root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView close;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final EditText input;

  @NonNull
  public final TextView send;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances come only from bind. Four of the seven child parameters are TextView, so
   * passing them out of order would still compile and mislabel the fields.
   */
  private PopupFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
      @NonNull TextView close, @NonNull TextView description, @NonNull ImageView icon,
      @NonNull EditText input, @NonNull TextView send, @NonNull TextView title) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.close = close;
    this.description = description;
    this.icon = icon;
    this.input = input;
    this.send = send;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater builds no LayoutParams for the root, so its layout attributes
    // from popup_fragment are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not the parent, is returned; adding it by hand
    // below needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.popup_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.card_view;
      // findChildViewById searches below rootView only, and the assignment casts to CardView, so a
      // view of another class under card_view throws ClassCastException instead of breaking out.
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.close;
      TextView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.input;
      EditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.send;
      TextView send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      // title is looked up last, so it is named in the message only when every other child is
      // present.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast runs after all seven lookups, so a root that is not a ConstraintLayout
      // throws ClassCastException here rather than a missing-view error.
      return new PopupFragmentBinding((ConstraintLayout) rootView, cardView, close, description,
          icon, input, send, title);
    }
    // getResourceName returns package:type/entry, e.g. "com.torvavo.moko:id/card_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
