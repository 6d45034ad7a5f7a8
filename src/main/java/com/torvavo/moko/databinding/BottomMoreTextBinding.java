/*
 * Binds the bottom_more_text layout, whose root is itself the single TextView exposed as footer,
 * so footer and getRoot() return the same object.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvavo.moko.R;

public final class BottomMoreTextBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView footer;

  private BottomMoreTextBinding(@NonNull TextView rootView, @NonNull TextView footer) {
    this.rootView = rootView;
    this.footer = footer;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomMoreTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomMoreTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other bindings, the parent only supplies layout params here; attaching needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.bottom_more_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * No id lookup is made, because rootView is the footer. A null rootView throws a
   * NullPointerException naming rootView, and a root of another class throws ClassCastException at
   * the cast.
   */
  @NonNull
  public static BottomMoreTextBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView footer = (TextView) rootView;

    return new BottomMoreTextBinding((TextView) rootView, footer);
  }
}
