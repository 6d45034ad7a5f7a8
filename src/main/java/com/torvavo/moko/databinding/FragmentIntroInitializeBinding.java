/*
 * Gives typed access to the fragment_intro_initialize layout: a LottieAnimationView and a subtitle
 * TextView under a ConstraintLayout root. inflate builds the tree and passes it to bind. bind
 * finds both children and throws a NullPointerException naming whichever is missing first.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.torvavo.moko.R;

public final class FragmentIntroInitializeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView aiAnimation;

  @NonNull
  public final TextView subtitle;

  private FragmentIntroInitializeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView aiAnimation, @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.aiAnimation = aiAnimation;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntroInitializeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroInitializeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root; addView below attaches
    // it only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_intro_initialize, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntroInitializeBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    // If both views are missing, only ai_animation is named, because it is checked first and the
    // break skips the rest.
    missingId: {
      id = R.id.ai_animation;
      LottieAnimationView aiAnimation = ViewBindings.findChildViewById(rootView, id);
      if (aiAnimation == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout; all three references are stored in final
      // fields.
      return new FragmentIntroInitializeBinding((ConstraintLayout) rootView, aiAnimation, subtitle);
    }
    // id is the lookup that failed, turned into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
