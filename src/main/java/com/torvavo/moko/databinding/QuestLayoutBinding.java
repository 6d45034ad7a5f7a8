/*
 * Binds eight named child views of the quest_layout layout to final fields beneath a
 * MaterialCardView root. Both inflate overloads end in bind, which resolves the ids in declaration
 * order and builds the binding only when all of them are present. The private constructor is the
 * only place the fields are assigned, so a binding never holds a partial set of views.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.torvavo.moko.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class QuestLayoutBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Held as a plain View, so bind stores whatever view carries action_divider without any cast,
   * and no type mismatch can fail at that step.
   */
  @NonNull
  public final View actionDivider;

  /**
   * CircleImageView comes from the de.hdodenhof circleimageview library. A different widget type
   * under the avatar id fails the cast in bind with ClassCastException.
   */
  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ImageView poster;

  @NonNull
  public final RecyclerView rewards;

  @NonNull
  public final MaterialButton rightButton;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private QuestLayoutBinding(@NonNull MaterialCardView rootView, @NonNull View actionDivider,
      @NonNull CircleImageView avatar, @NonNull LinearLayout header, @NonNull ImageView poster,
      @NonNull RecyclerView rewards, @NonNull MaterialButton rightButton,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.actionDivider = actionDivider;
    this.avatar = avatar;
    this.header = header;
    this.poster = poster;
    this.rewards = rewards;
    this.rightButton = rightButton;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static QuestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form has no parent, so the root is inflated without layout params derived
    // from a parent and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.quest_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuestLayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.action_divider;
      // Lookup order runs action_divider, avatar, header, poster, rewards, right_button, subtitle,
      // title. If only poster and title are missing, the break happens at poster, and poster is
      // the name reported.
      View actionDivider = ViewBindings.findChildViewById(rootView, id);
      if (actionDivider == null) {
        break missingId;
      }

      id = R.id.avatar;
      CircleImageView avatar = (CircleImageView) ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.poster;
      ImageView poster = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (poster == null) {
        break missingId;
      }

      id = R.id.rewards;
      RecyclerView rewards = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rewards == null) {
        break missingId;
      }

      id = R.id.right_button;
      MaterialButton rightButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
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

      // The root cast is the last step, so a wrong root type surfaces as ClassCastException only
      // after every child has been found.
      return new QuestLayoutBinding((MaterialCardView) rootView, actionDivider, avatar, header,
          poster, rewards, rightButton, subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
