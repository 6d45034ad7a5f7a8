/*
 * Wraps the camera_quest_layout layout and exposes 18 required views under a ConstraintLayout
 * root. These include a CameraView, a LottieAnimationView, two FrameLayout holders, progress bars
 * and energy readouts. bind resolves each view by id in a fixed order and throws on the first one
 * that is absent. The root appears twice: privately as rootView for getRoot, and publicly as the
 * root field. Both point to the same object.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.CameraView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.torvavo.moko.R;

/**
 * Only bind constructs instances, after every lookup has succeeded, so every public field is
 * non-null.
 */
public final class CameraQuestLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView aiAnimation;

  @NonNull
  public final ImageView boltIcon;

  @NonNull
  public final ProgressBar cameraLoading;

  /**
   * Typed as the CameraX CameraView, so the layout must declare that exact class or a subclass
   * under this id.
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
  public final FrameLayout chatHolder;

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
   * Declared as plain View, so any widget type under the overlay id is accepted without a cast
   * failure.
   */
  @NonNull
  public final View overlay;

  @NonNull
  public final FrameLayout questHolder;

  /**
   * Holds the same ConstraintLayout object as rootView; bind fills it from the root cast, not from
   * an id lookup.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView statusText;

  private CameraQuestLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView aiAnimation, @NonNull ImageView boltIcon,
      @NonNull ProgressBar cameraLoading, @NonNull CameraView camerax,
      @NonNull CardView cancelView, @NonNull ImageView cancelViewIcon, @NonNull CardView capture,
      @NonNull ImageView capturePhoto, @NonNull FrameLayout chatHolder,
      @NonNull CardView currentEnergyView, @NonNull ImageView energyIcon,
      @NonNull TextView energyLeftLabel, @NonNull TextView energyLeftValue,
      @NonNull ProgressBar loading, @NonNull View overlay, @NonNull FrameLayout questHolder,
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
    this.chatHolder = chatHolder;
    this.currentEnergyView = currentEnergyView;
    this.energyIcon = energyIcon;
    this.energyLeftLabel = energyLeftLabel;
    this.energyLeftValue = energyLeftValue;
    this.loading = loading;
    this.overlay = overlay;
    this.questHolder = questHolder;
    this.root = root;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraQuestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes are not applied until a caller
    // adds the view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraQuestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false guarantees the returned view is the ConstraintLayout root that
    // bind casts. The local root here is that view, not the root field.
    View root = inflater.inflate(R.layout.camera_quest_layout, parent, false);
    // parent.addView runs only when attachToParent is true, and parent must then be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraQuestLayoutBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    // Each block assigns id before searching, so the failure path below can report exactly which
    // view was missing. Views are checked in the listed order, starting with ai_animation and
    // ending with status_text.
    missingId: {
      id = R.id.ai_animation;
      LottieAnimationView aiAnimation = ViewBindings.findChildViewById(rootView, id);
      if (aiAnimation == null) {
        break missingId;
      }

      id = R.id.bolt_icon;
      ImageView boltIcon = ViewBindings.findChildViewById(rootView, id);
      if (boltIcon == null) {
        break missingId;
      }

      id = R.id.camera_loading;
      ProgressBar cameraLoading = ViewBindings.findChildViewById(rootView, id);
      if (cameraLoading == null) {
        break missingId;
      }

      id = R.id.camerax;
      // If the view under camerax is not a CameraView, the assignment throws ClassCastException
      // rather than reaching the missing-id error.
      CameraView camerax = ViewBindings.findChildViewById(rootView, id);
      if (camerax == null) {
        break missingId;
      }

      id = R.id.cancel_view;
      CardView cancelView = ViewBindings.findChildViewById(rootView, id);
      if (cancelView == null) {
        break missingId;
      }

      id = R.id.cancel_view_icon;
      ImageView cancelViewIcon = ViewBindings.findChildViewById(rootView, id);
      if (cancelViewIcon == null) {
        break missingId;
      }

      id = R.id.capture;
      CardView capture = ViewBindings.findChildViewById(rootView, id);
      if (capture == null) {
        break missingId;
      }

      id = R.id.capture_photo;
      ImageView capturePhoto = ViewBindings.findChildViewById(rootView, id);
      if (capturePhoto == null) {
        break missingId;
      }

      id = R.id.chat_holder;
      FrameLayout chatHolder = ViewBindings.findChildViewById(rootView, id);
      if (chatHolder == null) {
        break missingId;
      }

      id = R.id.current_energy_view;
      CardView currentEnergyView = ViewBindings.findChildViewById(rootView, id);
      if (currentEnergyView == null) {
        break missingId;
      }

      id = R.id.energy_icon;
      ImageView energyIcon = ViewBindings.findChildViewById(rootView, id);
      if (energyIcon == null) {
        break missingId;
      }

      id = R.id.energy_left_label;
      TextView energyLeftLabel = ViewBindings.findChildViewById(rootView, id);
      if (energyLeftLabel == null) {
        break missingId;
      }

      id = R.id.energy_left_value;
      TextView energyLeftValue = ViewBindings.findChildViewById(rootView, id);
      if (energyLeftValue == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.quest_holder;
      FrameLayout questHolder = ViewBindings.findChildViewById(rootView, id);
      if (questHolder == null) {
        break missingId;
      }

      // No lookup is done for root, so it can never trigger the missing-id branch. Its cast fails
      // with ClassCastException if the layout root is not a ConstraintLayout.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // rootView is cast a second time here, and root receives the same object, so getRoot() and
      // the root field always agree.
      return new CameraQuestLayoutBinding((ConstraintLayout) rootView, aiAnimation, boltIcon,
          cameraLoading, camerax, cancelView, cancelViewIcon, capture, capturePhoto, chatHolder,
          currentEnergyView, energyIcon, energyLeftLabel, energyLeftValue, loading, overlay,
          questHolder, root, statusText);
    }
    // If status_text is the only view absent, all earlier lookups succeed and the message ends
    // with id/status_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
