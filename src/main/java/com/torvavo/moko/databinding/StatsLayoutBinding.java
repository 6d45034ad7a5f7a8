/*
 * Binds a view tree from the stats_layout layout to six typed fields: a LinearLayout container,
 * four text views and a progress bar. inflate builds the tree from the layout resource, attaches
 * it to a parent if asked, and passes it to bind; bind can also be called on a tree that already
 * exists. Lookups run in a fixed order and stop at the first missing ID, which is reported by
 * resource name in a NullPointerException. The private constructor is reached only after every
 * lookup succeeds.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvavo.moko.R;

public final class StatsLayoutBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout characterHolder;

  @NonNull
  public final TextView exp;

  @NonNull
  public final TextView lvl;

  @NonNull
  public final TextView mutateExpView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView statusMessage;

  private StatsLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout characterHolder, @NonNull TextView exp, @NonNull TextView lvl,
      @NonNull TextView mutateExpView, @NonNull ProgressBar progressBar,
      @NonNull TextView statusMessage) {
    this.rootView = rootView;
    this.characterHolder = characterHolder;
    this.exp = exp;
    this.lvl = lvl;
    this.mutateExpView = mutateExpView;
    this.progressBar = progressBar;
    this.statusMessage = statusMessage;
  }

  @NonNull
  public View getRoot() {
    return getRoot_2();
  }

  @NonNull
  public ConstraintLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static StatsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling the three-argument form with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching is left to the check below, which
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.stats_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsLayoutBinding bind(@NonNull View rootView) {
    // Set before each lookup, so when a lookup returns null this still holds that lookup's ID for
    // the error message.
    int id;
    missingId: {
      id = R.id.character_holder;
      // The cast succeeds only if the view under this ID is a LinearLayout; a view of another type
      // throws ClassCastException, not the missing-view error.
      LinearLayout characterHolder = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (characterHolder == null) {
        break missingId;
      }

      id = R.id.exp;
      TextView exp = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (exp == null) {
        break missingId;
      }

      id = R.id.lvl;
      TextView lvl = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lvl == null) {
        break missingId;
      }

      id = R.id.mutate_exp_view;
      TextView mutateExpView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mutateExpView == null) {
        break missingId;
      }

      // A view found under this ID that is not a ProgressBar makes the cast throw
      // ClassCastException.
      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.status_message;
      TextView statusMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusMessage == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout for this cast to succeed.
      return new StatsLayoutBinding((ConstraintLayout) rootView, characterHolder, exp, lvl,
          mutateExpView, progressBar, statusMessage);
    }
    // With character_holder and exp present but lvl missing, control jumps here with id equal to
    // R.id.lvl. The message names lvl, and the views after it, from mutate_exp_view to
    // status_message, are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
