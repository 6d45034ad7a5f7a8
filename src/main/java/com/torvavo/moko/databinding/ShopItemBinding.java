/*
 * Binds the view tree inflated from R.layout.shop_item, giving typed access to its eleven required
 * children under a FrameLayout root. The inflate methods create the tree and hand it to bind. bind
 * locates each child by ID in a fixed order and stops at the first one that is absent, throwing
 * with that ID's resource name. Otherwise it passes all of them to the private constructor. Fields
 * are final, so a binding always refers to the tree it was built from.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.torvavo.moko.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ShopItemBinding implements ViewBinding {
  /**
   * Stored as FrameLayout because bind casts the root to that type; getRoot returns it unchanged.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final TextView buyTextView;

  @NonNull
  public final LinearLayout buyView;

  @NonNull
  public final ImageView energyIcon;

  @NonNull
  public final TextView energyView;

  @NonNull
  public final TextView eqippedTextView;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView minLevelView;

  @NonNull
  public final TextView newTag;

  @NonNull
  public final ConstraintLayout subroot;

  @NonNull
  public final TextView title;

  /**
   * Reached only from bind, after every argument has passed a null check.
   */
  private ShopItemBinding(@NonNull FrameLayout rootView, @NonNull CircleImageView avatar,
      @NonNull TextView buyTextView, @NonNull LinearLayout buyView,
      @NonNull ImageView energyIcon, @NonNull TextView energyView,
      @NonNull TextView eqippedTextView, @NonNull ProgressBar loading,
      @NonNull TextView minLevelView, @NonNull TextView newTag,
      @NonNull ConstraintLayout subroot, @NonNull TextView title) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.buyTextView = buyTextView;
    this.buyView = buyView;
    this.energyIcon = energyIcon;
    this.energyView = energyView;
    this.eqippedTextView = eqippedTextView;
    this.loading = loading;
    this.minLevelView = minLevelView;
    this.newTag = newTag;
    this.subroot = subroot;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent and no attach; the returned root has no LayoutParams from a
   * parent until it is added to one.
   */
  @NonNull
  public static ShopItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always passes false for attaching and adds the root manually when attachToParent is
   * true, which requires parent to be non-null. bind therefore always receives the shop item's own
   * root rather than parent.
   */
  @NonNull
  public static ShopItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.shop_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShopItemBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // First lookup in the fixed check order, which decides which ID the error names when several
      // are absent: a layout missing both avatar and title reports avatar.
      id = R.id.avatar;
      CircleImageView avatar = (CircleImageView) ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.buy_text_view;
      TextView buyTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (buyTextView == null) {
        break missingId;
      }

      id = R.id.buy_view;
      LinearLayout buyView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (buyView == null) {
        break missingId;
      }

      id = R.id.energy_icon;
      ImageView energyIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (energyIcon == null) {
        break missingId;
      }

      id = R.id.energy_view;
      TextView energyView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (energyView == null) {
        break missingId;
      }

      // Looks up the ID exactly as spelled in the layout, eqipped_text_view; renaming it on only
      // one side makes this lookup fail when bind runs.
      id = R.id.eqipped_text_view;
      TextView eqippedTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (eqippedTextView == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.min_level_view;
      TextView minLevelView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (minLevelView == null) {
        break missingId;
      }

      id = R.id.new_tag;
      TextView newTag = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (newTag == null) {
        break missingId;
      }

      id = R.id.subroot;
      ConstraintLayout subroot = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (subroot == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException even after all
      // children were found.
      return new ShopItemBinding((FrameLayout) rootView, avatar, buyTextView, buyView, energyIcon,
          energyView, eqippedTextView, loading, minLevelView, newTag, subroot, title);
    }
    // Only reached by a break, with id still set to the lookup that returned null, so the message
    // names that exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
