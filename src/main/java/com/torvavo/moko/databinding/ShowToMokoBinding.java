/*
 * Binds R.layout.show_to_moko, whose root is a CardView with no child views exposed, so the
 * binding carries only that root.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.torvavo.moko.R;

public final class ShowToMokoBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  private ShowToMokoBinding(@NonNull CardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ShowToMokoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShowToMokoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.show_to_moko, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks for null explicitly because there are no child lookups that would fail first; a
   * non-null root that is not a CardView fails the cast with ClassCastException.
   */
  @NonNull
  public static ShowToMokoBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ShowToMokoBinding((CardView) rootView);
  }
}
