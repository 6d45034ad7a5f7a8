/*
 * Binds the fragment_intro_overlay layout to four typed view fields plus its ConstraintLayout
 * root. Either inflate variant creates the view tree and passes its root to bind. bind checks
 * button2, centerImage, subtitle and title in that order and builds the instance only when all
 * four are present; otherwise it throws naming the first one missing.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torvavo.moko.R;

/**
 * Every field is set once by the private constructor and is guaranteed non-null, since bind is the
 * only caller.
 */
public final class FragmentIntroOverlayBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button2;

  @NonNull
  public final CardView centerImage;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private FragmentIntroOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton button2, @NonNull CardView centerImage, @NonNull TextView subtitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.button2 = button2;
    this.centerImage = centerImage;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntroOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is detached and has no container layout parameters; attach it
    // yourself if needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the manual addView below does. This means attachToParent true
    // with a null parent fails with a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_intro_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntroOverlayBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // A missing view breaks out with id left at that view, so later lookups are skipped. If
    // subtitle and title were both absent, subtitle is reported.
    missingId: {
      id = R.id.button2;
      MaterialButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.centerImage;
      CardView centerImage = ViewBindings.findChildViewById(rootView, id);
      if (centerImage == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout, or a
      // ClassCastException is thrown here.
      return new FragmentIntroOverlayBinding((ConstraintLayout) rootView, button2, centerImage,
          subtitle, title);
    }
    // Reached only through a break, so id is always the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
