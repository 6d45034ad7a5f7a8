/*
 * Wraps the chat_bubble_right layout and exposes its ConstraintLayout root plus three required
 * views: a CardView, an ImageView and a TextView. Either inflate overload builds the view and
 * passes it to bind. bind checks imageHolder, imageView and message in that order and throws on
 * the first one it cannot find.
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

import com.torvavo.moko.R;

/**
 * Only bind constructs instances, and only after all three lookups succeed, so none of the fields
 * is ever null.
 */
public final class ChatBubbleRightBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView imageHolder;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView message;

  private ChatBubbleRightBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView imageHolder, @NonNull ImageView imageView, @NonNull TextView message) {
    this.rootView = rootView;
    this.imageHolder = imageHolder;
    this.imageView = imageView;
    this.message = message;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatBubbleRightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatBubbleRightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the returned view is the bubble root itself, which bind expects.
    View root = inflater.inflate(R.layout.chat_bubble_right, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatBubbleRightBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    // If both imageView and message are absent, the break at imageView means the error names
    // imageView only.
    missingId: {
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

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new ChatBubbleRightBinding((ConstraintLayout) rootView, imageHolder, imageView,
          message);
    }
    // id still holds the failed lookup's value, so the message names that view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
