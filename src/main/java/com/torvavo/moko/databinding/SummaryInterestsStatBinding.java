/*
 * Gives typed access to the summary_interests_stat layout, whose LinearLayout root must contain
 * one child with the ID interests_container. Both inflate overloads end in bind. bind either
 * returns a binding holding the root and that child, or throws naming the missing ID.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torvavo.moko.R;

public final class SummaryInterestsStatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout interestsContainer;

  @NonNull
  public static SummaryInterestsStatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SummaryInterestsStatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated view, not the parent, is returned for binding.
    // addView then attaches it by hand, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.summary_interests_stat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  private SummaryInterestsStatBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout interestsContainer) {
    this.rootView = rootView;
    this.interestsContainer = interestsContainer;
  }

  @NonNull
  public static SummaryInterestsStatBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its ID.
    int id;
    missingId: {
      id = R.id.interests_container;
      LinearLayout interestsContainer = ViewBindings.findChildViewById(rootView, id);
      if (interestsContainer == null) {
        break missingId;
      }

      // The root and interestsContainer are separate views even though both are LinearLayouts,
      // because the lookup searches the root's children and never matches the root itself.
      return new SummaryInterestsStatBinding((LinearLayout) rootView, interestsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
