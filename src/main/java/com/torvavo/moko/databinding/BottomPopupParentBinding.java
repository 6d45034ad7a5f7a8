/*
 * Wraps the bottom_popup_parent layout and holds references to its ConstraintLayout root and four
 * required child views. Both inflate overloads pass the new view to bind, which looks up each
 * child by id. It then either builds the holder or throws, naming the first id it could not find.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.torvavo.moko.R;

/**
 * Instances are created only by bind, so once construction succeeds every public view field is set
 * and non-null.
 */
public final class BottomPopupParentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView title;

  @NonNull
  public final CardView viewHolder;

  private BottomPopupParentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cancel,
      @NonNull ProgressBar progressBar, @NonNull TextView title, @NonNull CardView viewHolder) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.progressBar = progressBar;
    this.title = title;
    this.viewHolder = viewHolder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomPopupParentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomPopupParentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root, not the parent, and bind depends
    // on that. The root is then added by hand, so parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.bottom_popup_parent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomPopupParentBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    // The labeled block is left early at the first missing view; reaching the return means all
    // four lookups found a view.
    missingId: {
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.viewHolder;
      CardView viewHolder = ViewBindings.findChildViewById(rootView, id);
      if (viewHolder == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed to bind is not a ConstraintLayout.
      return new BottomPopupParentBinding((ConstraintLayout) rootView, cancel, progressBar, title,
          viewHolder);
    }
    // id still holds the value from the failed lookup. For example, a layout without title
    // produces a message ending in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
