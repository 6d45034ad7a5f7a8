/*
 * Binds the quest_fragment_header layout's card, button and frame holder to typed fields, with a
 * LinearLayout as root. inflate creates the view tree and passes its root to bind. bind resolves
 * camera_generic, camera_genetic_button and header_fragment_holder in that order and throws on the
 * first id it cannot find. An instance exists only once all three views are found, so each field
 * is non-null for its whole lifetime.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.torvavo.moko.R;

public final class QuestFragmentHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView cameraGeneric;

  @NonNull
  public final MaterialButton cameraGeneticButton;

  @NonNull
  public final FrameLayout headerFragmentHolder;

  private QuestFragmentHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView cameraGeneric, @NonNull MaterialButton cameraGeneticButton,
      @NonNull FrameLayout headerFragmentHolder) {
    this.rootView = rootView;
    this.cameraGeneric = cameraGeneric;
    this.cameraGeneticButton = cameraGeneticButton;
    this.headerFragmentHolder = headerFragmentHolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuestFragmentHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuestFragmentHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.quest_fragment_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuestFragmentHeaderBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.camera_generic;
      MaterialCardView cameraGeneric = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (cameraGeneric == null) {
        break missingId;
      }

      id = R.id.camera_genetic_button;
      // The cast assumes the view under this id is a MaterialButton. A different widget type under
      // the same id fails with ClassCastException rather than with the missing-view error below.
      MaterialButton cameraGeneticButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (cameraGeneticButton == null) {
        break missingId;
      }

      id = R.id.header_fragment_holder;
      FrameLayout headerFragmentHolder = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerFragmentHolder == null) {
        break missingId;
      }

      return new QuestFragmentHeaderBinding((LinearLayout) rootView, cameraGeneric,
          cameraGeneticButton, headerFragmentHolder);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the layout id instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
