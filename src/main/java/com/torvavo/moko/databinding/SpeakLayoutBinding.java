/*
 * Binds R.layout.speak_layout, a MaterialCardView root with four required children, one of them a
 * Lottie animation view. Both inflate paths end in bind, which finds the children by ID in order.
 * It throws naming the first one that is absent, and otherwise builds the immutable binding
 * through the private constructor.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;
import com.torvavo.moko.R;

public final class SpeakLayoutBinding implements ViewBinding {
  /**
   * Kept as MaterialCardView to match the cast in bind, so getRoot needs no cast.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final LottieAnimationView heartAnimationView;

  @NonNull
  public final ImageView more;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private SpeakLayoutBinding(@NonNull MaterialCardView rootView,
      @NonNull LottieAnimationView heartAnimationView, @NonNull ImageView more,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.heartAnimationView = heartAnimationView;
    this.more = more;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpeakLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so bind gets the layout's own root; attaching afterwards needs a
   * non-null parent.
   */
  @NonNull
  public static SpeakLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.speak_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpeakLayoutBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    // The check order is heartAnimationView, more, subtitle, title; with both more and title
    // absent, the error names more.
    missingId: {
      id = R.id.heart_animation_view;
      // Fails with ClassCastException instead of returning null if the view with this ID is not a
      // LottieAnimationView.
      LottieAnimationView heartAnimationView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (heartAnimationView == null) {
        break missingId;
      }

      id = R.id.more;
      ImageView more = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new SpeakLayoutBinding((MaterialCardView) rootView, heartAnimationView, more,
          subtitle, title);
    }
    // id still holds the last ID tried, the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
