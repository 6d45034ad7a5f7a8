/*
 * Binds the views of the ai_camera_layout resource to typed, final fields. The inflate overloads
 * build the tree and pass its root to bind. bind looks up fourteen child ids in a fixed order and
 * throws at the first absent one; otherwise it hands all of them to the private constructor. The
 * root field is not searched by id: bind reuses the root view itself for it, so root and getRoot()
 * refer to one object.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.CameraView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.torvavo.moko.R;

/**
 * Every field is final and set once by the private constructor, so a binding always points at the
 * views of the tree it was built from.
 */
public final class AiCameraLayoutBinding {
  /**
   * Exposed through getRoot; the same object is also stored in the public root field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView aiAnimation;

  @NonNull
  public final ImageView boltIcon;

  @NonNull
  public final ProgressBar cameraLoading;

  /**
   * bind casts this view to the androidx CameraView class, so a view of another class with this id
   * causes ClassCastException there.
   */
  @NonNull
  public final CameraView camerax;

  @NonNull
  public final CardView cancelView;

  @NonNull
  public final ImageView cancelViewIcon;

  @NonNull
  public final CardView capture;

  @NonNull
  public final ImageView capturePhoto;

  @NonNull
  public final CardView currentEnergyView;

  @NonNull
  public final ImageView energyIcon;

  @NonNull
  public final TextView energyLeftLabel;

  @NonNull
  public final TextView energyLeftValue;

  @NonNull
  public final ProgressBar loading;

  /**
   * Not found by id: bind casts rootView itself and stores it here, so this field and rootView
   * hold the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView statusText;

  /**
   * Called only from bind, after every lookup has succeeded; rootView and root receive the same
   * reference.
   */
  private AiCameraLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView aiAnimation, @NonNull ImageView boltIcon,
      @NonNull ProgressBar cameraLoading, @NonNull CameraView camerax,
      @NonNull CardView cancelView, @NonNull ImageView cancelViewIcon, @NonNull CardView capture,
      @NonNull ImageView capturePhoto, @NonNull CardView currentEnergyView,
      @NonNull ImageView energyIcon, @NonNull TextView energyLeftLabel,
      @NonNull TextView energyLeftValue, @NonNull ProgressBar loading,
      @NonNull ConstraintLayout root, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.aiAnimation = aiAnimation;
    this.boltIcon = boltIcon;
    this.cameraLoading = cameraLoading;
    this.camerax = camerax;
    this.cancelView = cancelView;
    this.cancelViewIcon = cancelViewIcon;
    this.capture = capture;
    this.capturePhoto = capturePhoto;
    this.currentEnergyView = currentEnergyView;
    this.energyIcon = energyIcon;
    this.energyLeftLabel = energyLeftLabel;
    this.energyLeftValue = energyLeftValue;
    this.loading = loading;
    this.root = root;
    this.statusText = statusText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching, so the root carries no layout params from any
   * container.
   */
  @NonNull
  public static AiCameraLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiCameraLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build layout params for the root from it, while false
    // leaves attaching to the check below.
    View root = inflater.inflate(R.layout.ai_camera_layout, parent, false);
    // parent must be non-null here, since addView on a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiCameraLayoutBinding bind(@NonNull View rootView) {
    // Lives outside the block so the failing id survives the break and can be named in the
    // exception.
    int id;
    missingId: {
      // The order of lookups decides which id is reported. If ai_animation and bolt_icon exist but
      // camera_loading does not, id equals R.id.camera_loading at the break, and the eleven later
      // ids are never checked.
      id = R.id.ai_animation;
      LottieAnimationView aiAnimation = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (aiAnimation == null) {
        break missingId;
      }

      id = R.id.bolt_icon;
      ImageView boltIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (boltIcon == null) {
        break missingId;
      }

      id = R.id.camera_loading;
      ProgressBar cameraLoading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (cameraLoading == null) {
        break missingId;
      }

      id = R.id.camerax;
      CameraView camerax = (CameraView) ViewBindings.findChildViewById(rootView, id);
      if (camerax == null) {
        break missingId;
      }

      id = R.id.cancel_view;
      CardView cancelView = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cancelView == null) {
        break missingId;
      }

      id = R.id.cancel_view_icon;
      ImageView cancelViewIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cancelViewIcon == null) {
        break missingId;
      }

      id = R.id.capture;
      CardView capture = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (capture == null) {
        break missingId;
      }

      id = R.id.capture_photo;
      ImageView capturePhoto = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (capturePhoto == null) {
        break missingId;
      }

      id = R.id.current_energy_view;
      CardView currentEnergyView = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (currentEnergyView == null) {
        break missingId;
      }

      id = R.id.energy_icon;
      ImageView energyIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (energyIcon == null) {
        break missingId;
      }

      id = R.id.energy_left_label;
      TextView energyLeftLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (energyLeftLabel == null) {
        break missingId;
      }

      id = R.id.energy_left_value;
      TextView energyLeftValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (energyLeftValue == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // This cast happens before status_text is checked. A root that is not a ConstraintLayout
      // therefore throws ClassCastException here, even if status_text is also missing.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.status_text;
      TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The rootView cast repeats the one stored in root, so both arguments end up as the same
      // object.
      return new AiCameraLayoutBinding((ConstraintLayout) rootView, aiAnimation, boltIcon,
          cameraLoading, camerax, cancelView, cancelViewIcon, capture, capturePhoto,
          currentEnergyView, energyIcon, energyLeftLabel, energyLeftValue, loading, root,
          statusText);
    }
    // Resolves the numeric id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is reported as a NullPointerException, so bind never returns a binding with a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
