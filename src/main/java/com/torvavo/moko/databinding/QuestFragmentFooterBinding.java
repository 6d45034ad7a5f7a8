/*
 * Binds five named child views of the quest_fragment_footer layout, whose root must be a
 * LinearLayout, to final public fields. inflate creates the layout and delegates to bind. bind
 * looks up each id in a fixed order and stops at the first one that is absent; otherwise it passes
 * all the views to the private constructor. The fields hold only view references, so any state
 * lives in the views themselves.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.torvavo.moko.R;

public final class QuestFragmentFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView adsButton;

  @NonNull
  public final TextView adsText1;

  @NonNull
  public final FrameLayout appAdQuest;

  @NonNull
  public final TextView comingQuestTime;

  @NonNull
  public final TextView comingQuestTitle;

  private QuestFragmentFooterBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView adsButton, @NonNull TextView adsText1,
      @NonNull FrameLayout appAdQuest, @NonNull TextView comingQuestTime,
      @NonNull TextView comingQuestTitle) {
    this.rootView = rootView;
    this.adsButton = adsButton;
    this.adsText1 = adsText1;
    this.appAdQuest = appAdQuest;
    this.comingQuestTime = comingQuestTime;
    this.comingQuestTitle = comingQuestTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuestFragmentFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuestFragmentFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created against parent for its layout params, but the inflater never attaches
    // it; attachToParent alone decides the addView call below.
    View root = inflater.inflate(R.layout.quest_fragment_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuestFragmentFooterBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in this order, so when several ids are absent the first one reached is
      // reported. For example, with both ads_text1 and coming_quest_title missing, id holds the
      // ads_text1 value at the break, and that name goes into the message.
      id = R.id.ads_button;
      MaterialCardView adsButton = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (adsButton == null) {
        break missingId;
      }

      id = R.id.ads_text1;
      TextView adsText1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (adsText1 == null) {
        break missingId;
      }

      id = R.id.app_ad_quest;
      FrameLayout appAdQuest = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (appAdQuest == null) {
        break missingId;
      }

      id = R.id.coming_quest_time;
      TextView comingQuestTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (comingQuestTime == null) {
        break missingId;
      }

      id = R.id.coming_quest_title;
      TextView comingQuestTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (comingQuestTitle == null) {
        break missingId;
      }

      // The cast of rootView throws ClassCastException if the layout's root is not a LinearLayout,
      // and it runs only after every lookup has succeeded.
      return new QuestFragmentFooterBinding((LinearLayout) rootView, adsButton, adsText1, appAdQuest,
          comingQuestTime, comingQuestTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
