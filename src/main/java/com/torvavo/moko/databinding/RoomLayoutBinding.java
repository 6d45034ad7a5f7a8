/*
 * Binds the room_layout views, namely two recycler views and a separator, under a ConstraintLayout
 * root that is also exposed as roomLayoutRootView. inflate builds the tree and delegates to bind.
 * bind resolves categories, room_recycle_view and separator in that order and throws with the name
 * of the first missing id. All fields are final and are set only through the private constructor,
 * after every lookup has succeeded.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.torvavo.moko.R;

public final class RoomLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView categories;

  /**
   * Same object as rootView, because bind assigns the root itself here rather than searching for
   * an id among its children.
   */
  @NonNull
  public final ConstraintLayout roomLayoutRootView;

  @NonNull
  public final RecyclerView roomRecycleView;

  @NonNull
  public final View separator;

  private RoomLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView categories,
      @NonNull ConstraintLayout roomLayoutRootView, @NonNull RecyclerView roomRecycleView,
      @NonNull View separator) {
    this.rootView = rootView;
    this.categories = categories;
    this.roomLayoutRootView = roomLayoutRootView;
    this.roomRecycleView = roomRecycleView;
    this.separator = separator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RoomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.room_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoomLayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.categories;
      RecyclerView categories = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (categories == null) {
        break missingId;
      }

      // This cast comes after the categories lookup but before the others. So if categories is
      // present and the root is not a ConstraintLayout, it fails here with ClassCastException
      // before room_recycle_view or separator are checked.
      ConstraintLayout roomLayoutRootView = (ConstraintLayout) rootView;

      id = R.id.room_recycle_view;
      RecyclerView roomRecycleView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (roomRecycleView == null) {
        break missingId;
      }

      id = R.id.separator;
      // No cast is applied, so a view of any type under the separator id is accepted.
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      return new RoomLayoutBinding((ConstraintLayout) rootView, categories, roomLayoutRootView,
          roomRecycleView, separator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
