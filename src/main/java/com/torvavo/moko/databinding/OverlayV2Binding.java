/*
 * Binds overlay_v2, a ConstraintLayout root with ten child views, each exposed as a typed final
 * field. inflate builds the tree and passes its root to bind. bind looks up each child by id in
 * alphabetical order and stops at the first null. Only after that does it cast the root and
 * construct the binding. A missing id ends in a NullPointerException that names it, so a caller
 * gets either every field filled or no binding.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.torvavo.moko.R;

public final class OverlayV2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout actionHolder;

  @NonNull
  public final TextView attribution;

  /**
   * Typed as plain View, so any widget class carrying the fingerprint id passes the lookup.
   */
  @NonNull
  public final View fingerprint;

  @NonNull
  public final ImageView giphy;

  @NonNull
  public final ImageView image;

  @NonNull
  public final CardView imageHolder;

  @NonNull
  public final LinearLayout messageHolder;

  @NonNull
  public final TextView messageTextView;

  /**
   * The lookup casts to LottieAnimationView, so the layout must use that class or a subclass for
   * this id or bind throws ClassCastException.
   */
  @NonNull
  public final LottieAnimationView networkLoading;

  @NonNull
  public final ImageView voiceListening;

  /**
   * Private, so bind is the only way to build one. Neighbouring parameters share types: three
   * ImageView, two LinearLayout and two TextView. A reordered call would still compile and
   * silently swap fields.
   */
  private OverlayV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actionHolder, @NonNull TextView attribution,
      @NonNull View fingerprint, @NonNull ImageView giphy, @NonNull ImageView image,
      @NonNull CardView imageHolder, @NonNull LinearLayout messageHolder,
      @NonNull TextView messageTextView, @NonNull LottieAnimationView networkLoading,
      @NonNull ImageView voiceListening) {
    this.rootView = rootView;
    this.actionHolder = actionHolder;
    this.attribution = attribution;
    this.fingerprint = fingerprint;
    this.giphy = giphy;
    this.image = image;
    this.imageHolder = imageHolder;
    this.messageHolder = messageHolder;
    this.messageTextView = messageTextView;
    this.networkLoading = networkLoading;
    this.voiceListening = voiceListening;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayV2Binding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means layout attributes on the root element of overlay_v2 get no LayoutParams
    // and are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the new root; when attachToParent is true the root
    // is added below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.overlay_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayV2Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookup order decides which id is reported: without both actionHolder and voiceListening,
      // this first break fires and the message names actionHolder.
      id = R.id.actionHolder;
      // findChildViewById searches only below rootView, and the assignment casts the result, so a
      // wrong widget class under this id throws ClassCastException rather than breaking out.
      LinearLayout actionHolder = ViewBindings.findChildViewById(rootView, id);
      if (actionHolder == null) {
        break missingId;
      }

      id = R.id.attribution;
      TextView attribution = ViewBindings.findChildViewById(rootView, id);
      if (attribution == null) {
        break missingId;
      }

      id = R.id.fingerprint;
      View fingerprint = ViewBindings.findChildViewById(rootView, id);
      if (fingerprint == null) {
        break missingId;
      }

      id = R.id.giphy;
      ImageView giphy = ViewBindings.findChildViewById(rootView, id);
      if (giphy == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.imageHolder;
      CardView imageHolder = ViewBindings.findChildViewById(rootView, id);
      if (imageHolder == null) {
        break missingId;
      }

      id = R.id.messageHolder;
      LinearLayout messageHolder = ViewBindings.findChildViewById(rootView, id);
      if (messageHolder == null) {
        break missingId;
      }

      id = R.id.messageTextView;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      id = R.id.networkLoading;
      LottieAnimationView networkLoading = ViewBindings.findChildViewById(rootView, id);
      if (networkLoading == null) {
        break missingId;
      }

      id = R.id.voiceListening;
      ImageView voiceListening = ViewBindings.findChildViewById(rootView, id);
      if (voiceListening == null) {
        break missingId;
      }

      // The root cast happens after all ten lookups, so a root of another type passes every check
      // above and then throws ClassCastException here.
      return new OverlayV2Binding((ConstraintLayout) rootView, actionHolder, attribution,
          fingerprint, giphy, image, imageHolder, messageHolder, messageTextView, networkLoading,
          voiceListening);
    }
    // For example, a layout without voiceListening yields "Missing required view with ID:
    // com.torvavo.moko:id/voiceListening".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
