/*
 * Binds the fragment_intro_whatismoko layout to four typed views: button2, infoBox, subtitle and
 * title. inflate builds the tree and passes the root to bind. bind finds each view by id in that
 * order and either builds the instance through the private constructor or throws naming the first
 * absent view.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torvavo.moko.R;

/**
 * Instances exist only after all four lookups succeed, so the public fields never need null
 * checks.
 */
public final class FragmentIntroWhatismokoBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button2;

  @NonNull
  public final LinearLayout infoBox;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private FragmentIntroWhatismokoBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton button2, @NonNull LinearLayout infoBox, @NonNull TextView subtitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.button2 = button2;
    this.infoBox = infoBox;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntroWhatismokoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the root has no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroWhatismokoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent provides layout parameters even though the inflater does not attach;
    // addView below does that, and needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_intro_whatismoko, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntroWhatismokoBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // Once a lookup returns null, the break leaves id set to that view and skips every later
    // check.
    missingId: {
      id = R.id.button2;
      MaterialButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.infoBox;
      LinearLayout infoBox = ViewBindings.findChildViewById(rootView, id);
      if (infoBox == null) {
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

      // The root cast throws ClassCastException if the layout's root element is not a
      // ConstraintLayout.
      return new FragmentIntroWhatismokoBinding((ConstraintLayout) rootView, button2, infoBox,
          subtitle, title);
    }
    // Converts the failed id to its resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
