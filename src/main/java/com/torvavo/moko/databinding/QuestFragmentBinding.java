/*
 * Binds the views of the quest_fragment layout to typed fields so callers need no id lookups.
 * Either inflate overload creates the layout and hands its root to bind, which resolves the
 * progress bar and the recycler view by id and then builds the instance. A caller that already
 * holds an inflated view can call bind directly. The root view is exposed twice, through getRoot
 * and through questSheetRoot. Every field is final and is set only by the private constructor.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.torvavo.moko.R;

public final class QuestFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final ConstraintLayout questSheetRoot;

  @NonNull
  public final RecyclerView recycleView;

  private QuestFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar loading,
      @NonNull ConstraintLayout questSheetRoot, @NonNull RecyclerView recycleView) {
    this.rootView = rootView;
    this.loading = loading;
    this.questSheetRoot = questSheetRoot;
    this.recycleView = recycleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuestFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuestFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without adding the view. Attaching happens below, and only on request. A true flag with a
    // null parent fails with a NullPointerException at addView.
    View root = inflater.inflate(R.layout.quest_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuestFragmentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.loading;
      ProgressBar loading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      ConstraintLayout questSheetRoot = (ConstraintLayout) rootView;

      id = R.id.recycle_view;
      RecyclerView recycleView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recycleView == null) {
        break missingId;
      }

      return new QuestFragmentBinding((ConstraintLayout) rootView, loading, questSheetRoot,
          recycleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
