/*
 * Wraps the chat_bubble_left layout and exposes nine required views under a ConstraintLayout root.
 * They include a LottieAnimationView, two ImageViews, two CardViews and four TextViews. The
 * inflate overloads create the view and hand it to bind. bind checks each id in turn and either
 * returns a complete holder or throws with the name of the first id it did not find.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.torvavo.moko.R;

/**
 * Only bind can construct instances, so any holder that exists has all nine views and the root
 * set.
 */
public final class ChatBubbleLeftBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final ImageView giphy;

  @NonNull
  public final CardView imageHolder;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView like;

  @NonNull
  public final TextView message;

  @NonNull
  public final CardView rating;

  @NonNull
  public final TextView reject;

  @NonNull
  public final TextView subtitle;

  /**
   * The arguments must stay in step with the call in bind. like, message, reject and subtitle are
   * all TextView, so swapping two of them still compiles but binds the wrong views.
   */
  private ChatBubbleLeftBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animation, @NonNull ImageView giphy,
      @NonNull CardView imageHolder, @NonNull ImageView imageView, @NonNull TextView like,
      @NonNull TextView message, @NonNull CardView rating, @NonNull TextView reject,
      @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.animation = animation;
    this.giphy = giphy;
    this.imageHolder = imageHolder;
    this.imageView = imageView;
    this.like = like;
    this.message = message;
    this.rating = rating;
    this.reject = reject;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatBubbleLeftBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot apply the root's layout_ attributes until the view is
    // placed in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatBubbleLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false so inflate returns the bubble's own root, which bind then casts to
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.chat_bubble_left, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatBubbleLeftBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    // The lookups run in the listed order, and each sets id first. For example, if both giphy and
    // subtitle are absent, the break at giphy means only giphy is reported.
    missingId: {
      id = R.id.animation;
      // The result is cast to LottieAnimationView on assignment, so a view of another class under
      // the animation id throws ClassCastException.
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = R.id.giphy;
      ImageView giphy = ViewBindings.findChildViewById(rootView, id);
      if (giphy == null) {
        break missingId;
      }

      id = R.id.imageHolder;
      CardView imageHolder = ViewBindings.findChildViewById(rootView, id);
      if (imageHolder == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.like;
      TextView like = ViewBindings.findChildViewById(rootView, id);
      if (like == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.rating;
      CardView rating = ViewBindings.findChildViewById(rootView, id);
      if (rating == null) {
        break missingId;
      }

      id = R.id.reject;
      TextView reject = ViewBindings.findChildViewById(rootView, id);
      if (reject == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a ConstraintLayout.
      return new ChatBubbleLeftBinding((ConstraintLayout) rootView, animation, giphy, imageHolder,
          imageView, like, message, rating, reject, subtitle);
    }
    // id still holds the failed lookup's value, and getResourceName turns it into a
    // package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
