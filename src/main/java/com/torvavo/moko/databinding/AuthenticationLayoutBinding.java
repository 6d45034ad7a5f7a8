/*
 * Binds the views of the authentication_layout resource to typed, final fields. The inflate
 * overloads build the tree and pass its root to bind. bind looks up eight child ids in a fixed
 * order and throws on the first one that is absent. Otherwise it hands all eight to the private
 * constructor, so no field is ever null.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.common.SignInButton;
import com.google.android.material.card.MaterialCardView;
import com.torvavo.moko.R;

/**
 * Created only through bind; its final fields always refer to the views of the tree bind received.
 */
public final class AuthenticationLayoutBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView anonSignin;

  @NonNull
  public final MaterialCardView errorMessage;

  @NonNull
  public final ProgressBar loading;

  /**
   * bind casts this view to the Google Play services SignInButton class, so the view under this id
   * must be that class or a subclass for bind to succeed.
   */
  @NonNull
  public final SignInButton signInButton;

  @NonNull
  public final TextView statusMessage;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tryAgainButton;

  private AuthenticationLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView anonSignin, @NonNull MaterialCardView errorMessage,
      @NonNull ProgressBar loading, @NonNull SignInButton signInButton,
      @NonNull TextView statusMessage, @NonNull TextView subtitle, @NonNull TextView title,
      @NonNull TextView tryAgainButton) {
    this.rootView = rootView;
    this.anonSignin = anonSignin;
    this.errorMessage = errorMessage;
    this.loading = loading;
    this.signInButton = signInButton;
    this.statusMessage = statusMessage;
    this.subtitle = subtitle;
    this.title = title;
    this.tryAgainButton = tryAgainButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root carries no layout params derived
   * from a parent.
   */
  @NonNull
  public static AuthenticationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthenticationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is left to the check below and needs
    // a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.authentication_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthenticationLayoutBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so the id that failed is still known after the break.
    int id;
    missingId: {
      // The order decides the reported id. If anonSignin and errorMessage exist but loading does
      // not, id is R.id.loading at the break, the five later lookups are skipped, and the message
      // names loading.
      id = R.id.anonSignin;
      TextView anonSignin = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (anonSignin == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      MaterialCardView errorMessage = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.sign_in_button;
      SignInButton signInButton = (SignInButton) ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.status_message;
      TextView statusMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusMessage == null) {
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

      id = R.id.tryAgainButton;
      TextView tryAgainButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      // rootView is cast after all children are found, so a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new AuthenticationLayoutBinding((ConstraintLayout) rootView, anonSignin, errorMessage,
          loading, signInButton, statusMessage, subtitle, title, tryAgainButton);
    }
    // Turns the numeric id into its package:type/entry name and throws a NullPointerException with
    // it, so no partial binding is returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
