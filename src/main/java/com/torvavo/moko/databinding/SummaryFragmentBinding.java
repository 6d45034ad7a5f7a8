/*
 * Binds the summary_fragment view tree, whose root is a NestedScrollView holding one required
 * LinearLayout named container. bind looks up only container. The root is stored twice, once as
 * rootView and once as summaryNestedScrollView, so both fields refer to the same object.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.torvavo.moko.R;

public final class SummaryFragmentBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout container;

  /**
   * Holds the same object as rootView; bind casts the root itself instead of searching for it.
   */
  @NonNull
  public final NestedScrollView summaryNestedScrollView;

  private SummaryFragmentBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout container, @NonNull NestedScrollView summaryNestedScrollView) {
    this.rootView = rootView;
    this.container = container;
    this.summaryNestedScrollView = summaryNestedScrollView;
  }

  @NonNull
  public View getRoot() {
    return getRoot_2();
  }

  @NonNull
  public NestedScrollView getRoot_2() {
    return rootView;
  }

  @NonNull
  public static SummaryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SummaryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.summary_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SummaryFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.container;
      LinearLayout container = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // findChildViewById searches the root's children, so the root is cast directly instead of
      // being looked up. A root that is not a NestedScrollView throws ClassCastException here.
      NestedScrollView summaryNestedScrollView = (NestedScrollView) rootView;

      return new SummaryFragmentBinding((NestedScrollView) rootView, container,
          summaryNestedScrollView);
    }
    // Only reached when container is missing, since it is the sole lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
