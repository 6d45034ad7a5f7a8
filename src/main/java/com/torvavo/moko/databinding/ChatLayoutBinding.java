/*
 * Binds the chat_layout resource to typed view references. inflate builds the view tree and hands
 * its root to bind, which looks up eight child views by id, casts each one to its widget type and
 * stores them in final fields of a new instance, alongside the ConstraintLayout root. bind can
 * also be called on a tree inflated elsewhere, and it throws on the first id it cannot find. An
 * instance holds nothing else, so each call produces a fresh binding.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvavo.moko.R;

public final class ChatLayoutBinding {
/**
 * Root of the bound tree, returned by getRoot. bind casts the passed view to ConstraintLayout, so
 * a root of any other type fails there with ClassCastException.
 */
@NonNull
private final ConstraintLayout rootView;

public final ImageView cameraButton;

@NonNull
public final LottieAnimationView chatAnimation;

@NonNull
public final CardView chatInputCardview;

@NonNull
public final EditText chatInputField;

@NonNull
public final RecyclerView chatRecycleView;

@NonNull
public final ImageView chatSend;

@NonNull
public final TextView emptyText;

@NonNull
public final ProgressBar loading;

private ChatLayoutBinding(@NonNull ConstraintLayout rootView, ImageView cameraButton,
    @NonNull LottieAnimationView chatAnimation, @NonNull CardView chatInputCardview,
    @NonNull EditText chatInputField, @NonNull RecyclerView chatRecycleView,
    @NonNull ImageView chatSend, @NonNull TextView emptyText, @NonNull ProgressBar loading) {
  this.rootView = rootView;
  this.cameraButton = cameraButton;
  this.chatAnimation = chatAnimation;
  this.chatInputCardview = chatInputCardview;
  this.chatInputField = chatInputField;
  this.chatRecycleView = chatRecycleView;
  this.chatSend = chatSend;
  this.emptyText = emptyText;
  this.loading = loading;
}

@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static ChatLayoutBinding inflate(@NonNull LayoutInflater inflater) {
  // Inflates with no parent, so the root gets no layout params from a container and is not
  // attached anywhere.
  return inflate(inflater, null, false);
}

@NonNull
public static ChatLayoutBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // attachToRoot is always false here. The parent only supplies layout params, and attaching is
  // left to addView below, so bind receives the inflated view itself and not the parent. With
  // attachToParent true the parent must be non-null, or addView throws NullPointerException.
  View root = inflater.inflate(R.layout.chat_layout, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ChatLayoutBinding bind(@NonNull View rootView) {
  // On the first missing child view, break out and report its id.
  int id;
  // Each lookup sets id before searching, so when a break leaves the block, id still names the
  // view that was missing. For example, if camera_button is found but chat_animation is not, the
  // message names chat_animation and later ids are never checked.
  missingId: {
    id = R.id.camera_button;
    ImageView cameraButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
    if (cameraButton == null) {
      break missingId;
    }

    id = R.id.chat_animation;
    LottieAnimationView chatAnimation = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
    if (chatAnimation == null) {
      break missingId;
    }

    id = R.id.chat_input_cardview;
    CardView chatInputCardview = (CardView) ViewBindings.findChildViewById(rootView, id);
    if (chatInputCardview == null) {
      break missingId;
    }

    id = R.id.chat_input_field;
    EditText chatInputField = (EditText) ViewBindings.findChildViewById(rootView, id);
    if (chatInputField == null) {
      break missingId;
    }

    id = R.id.chat_recycle_view;
    RecyclerView chatRecycleView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
    if (chatRecycleView == null) {
      break missingId;
    }

    id = R.id.chat_send;
    ImageView chatSend = (ImageView) ViewBindings.findChildViewById(rootView, id);
    if (chatSend == null) {
      break missingId;
    }

    id = R.id.empty_text;
    TextView emptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (emptyText == null) {
      break missingId;
    }

    id = R.id.loading;
    ProgressBar loading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
    if (loading == null) {
      break missingId;
    }

    return new ChatLayoutBinding((ConstraintLayout) rootView, cameraButton, chatAnimation,
        chatInputCardview, chatInputField, chatRecycleView, chatSend, emptyText, loading);
  }
  // getResourceName gives the full name for the message, e.g. "com.torvavo.moko:id/loading"
  // rather than the raw int.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
