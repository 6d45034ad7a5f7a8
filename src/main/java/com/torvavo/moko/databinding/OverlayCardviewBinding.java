/*
 * Binds overlay_cardview, a CardView root with five child views found by id and exposed as typed
 * fields. inflate builds the tree and calls bind. bind resolves the children in a fixed order and
 * takes the card from the root by cast. It then either builds the binding or throws and names the
 * first missing id. card and rootView end up holding the same CardView.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.torvavo.moko.R;

public final class OverlayCardviewBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView action;

  /**
   * The same object as rootView; bind fills both from the one cast root.
   */
  @NonNull
  public final CardView card;

  @NonNull
  public final LottieAnimationView heartAnimationView;

  @NonNull
  public final ImageView more;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private OverlayCardviewBinding(@NonNull CardView rootView, @NonNull TextView action,
      @NonNull CardView card, @NonNull LottieAnimationView heartAnimationView,
      @NonNull ImageView more, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.action = action;
    this.card = card;
    this.heartAnimationView = heartAnimationView;
    this.more = more;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayCardviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayCardviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.overlay_cardview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayCardviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.action;
      // findChildViewById looks only below rootView, and the assignment casts to TextView, so a
      // view of another class under this id throws ClassCastException instead of reaching the
      // break.
      TextView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      // Taken by cast because the card is the root, not a child. The cast runs only after action
      // is found, so a non-CardView root that also lacks action reports the missing id rather than
      // a cast failure.
      CardView card = (CardView) rootView;

      id = R.id.heart_animation_view;
      LottieAnimationView heartAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (heartAnimationView == null) {
        break missingId;
      }

      id = R.id.more;
      ImageView more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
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

      // Reached only when all five child lookups succeeded, so no argument is null.
      return new OverlayCardviewBinding((CardView) rootView, action, card, heartAnimationView, more,
          subtitle, title);
    }
    // id holds the lookup that failed, so an absent title reads "Missing required view with ID:
    // com.torvavo.moko:id/title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
