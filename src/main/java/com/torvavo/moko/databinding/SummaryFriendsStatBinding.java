/*
 * Binds the summary_friends_stat view tree, a LinearLayout root with five required children: a
 * boost text, a LinearLayout container, a separator view, a status text and a title. inflate
 * builds the tree and passes it to bind, which looks up each child in a fixed order and throws a
 * NullPointerException naming the first missing ID. The private constructor runs only after every
 * lookup succeeds, so no field of a returned instance is null.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvavo.moko.R;

public final class SummaryFriendsStatBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView boost;

  @NonNull
  public final LinearLayout interestsContainer;

  /**
   * Plain View, so bind stores it without a cast and accepts any view class under this ID.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView title;

  private SummaryFriendsStatBinding(@NonNull LinearLayout rootView, @NonNull TextView boost,
      @NonNull LinearLayout interestsContainer, @NonNull View separator, @NonNull TextView status,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.boost = boost;
    this.interestsContainer = interestsContainer;
    this.separator = separator;
    this.status = status;
    this.title = title;
  }

  @NonNull
  public View getRoot() {
    return getRoot_2();
  }

  @NonNull
  public LinearLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static SummaryFriendsStatBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SummaryFriendsStatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attaching is done below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.summary_friends_stat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SummaryFriendsStatBinding bind(@NonNull View rootView) {
    // Set before each lookup, so a failed lookup leaves its ID here for the message after the
    // block.
    int id;
    missingId: {
      id = R.id.boost;
      TextView boost = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (boost == null) {
        break missingId;
      }

      id = R.id.interests_container;
      // The cast requires a LinearLayout under interests_container; any other view type throws
      // ClassCastException.
      LinearLayout interestsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (interestsContainer == null) {
        break missingId;
      }

      // separator and title are also ID names in summary_character_stat_element, but each bind
      // searches only its own tree.
      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new SummaryFriendsStatBinding((LinearLayout) rootView, boost, interestsContainer,
          separator, status, title);
    }
    // Example: if boost is found but interests_container is not, id is R.id.interests_container
    // here, and separator, status and title are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
