/*
 * Binds element_labeled_progress_bar to two TextViews, currentExp and exp, plus a ProgressBar
 * under a ConstraintLayout root. inflate creates the tree and passes it to bind, which resolves
 * each id in turn. bind either returns a complete binding or throws a NullPointerException naming
 * the first id it could not find.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvavo.moko.R;

public final class ElementLabeledProgressBarBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final TextView currentExp;

@NonNull
public final TextView exp;

@NonNull
public final ProgressBar progressBar;

private ElementLabeledProgressBarBinding(@NonNull ConstraintLayout rootView,
    @NonNull TextView currentExp, @NonNull TextView exp, @NonNull ProgressBar progressBar) {
  this.rootView = rootView;
  this.currentExp = currentExp;
  this.exp = exp;
  this.progressBar = progressBar;
}

@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static ElementLabeledProgressBarBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static ElementLabeledProgressBarBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // The root is inflated unattached and added with addView only when asked. With a null parent,
  // attachToParent must be false or addView throws.
  View root = inflater.inflate(R.layout.element_labeled_progress_bar, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ElementLabeledProgressBarBinding bind(@NonNull View rootView) {
  // On the first missing child view, break out and report its id.
  int id;
  // id tracks the lookup in progress, so a break leaves it on the missing view. For example, a
  // layout that has current_exp but lacks exp yields a message naming exp.
  missingId: {
    id = R.id.current_exp;
    TextView currentExp = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (currentExp == null) {
      break missingId;
    }

    id = R.id.exp;
    TextView exp = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (exp == null) {
      break missingId;
    }

    id = R.id.progressBar;
    ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
    if (progressBar == null) {
      break missingId;
    }

    // rootView is cast here, so a root that is not a ConstraintLayout fails with
    // ClassCastException after all children have been found.
    return new ElementLabeledProgressBarBinding((ConstraintLayout) rootView, currentExp, exp,
        progressBar);
  }
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
