/*
 * Binds a summary_character_stat view tree whose LinearLayout root holds one required LinearLayout
 * child, personality_container. inflate creates the tree and hands it to bind, which either
 * returns the binding or throws a NullPointerException naming the missing child.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvavo.moko.R;

public final class SummaryCharacterStatBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only child that is looked up; the root itself is held separately in rootView.
   */
  @NonNull
  public final LinearLayout personalityContainer;

  private SummaryCharacterStatBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout personalityContainer) {
    this.rootView = rootView;
    this.personalityContainer = personalityContainer;
  }

  @NonNull
  public View getRoot() {
    return getRoot_2();
  }

  @NonNull
  public LinearLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static SummaryCharacterStatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SummaryCharacterStatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent makes addView below throw.
    View root = inflater.inflate(R.layout.summary_character_stat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SummaryCharacterStatBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With a single lookup, the exception below can only ever name personality_container.
      id = R.id.personality_container;
      LinearLayout personalityContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (personalityContainer == null) {
        break missingId;
      }

      // Both the root and the child must be LinearLayouts; if the root is not, this cast throws
      // ClassCastException.
      return new SummaryCharacterStatBinding((LinearLayout) rootView, personalityContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
