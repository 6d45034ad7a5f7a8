/*
 * Binds merch_layout, a NestedScrollView root with 23 child views, each exposed as a typed public
 * field. inflate builds the tree and passes its root to bind. bind looks up each child by id in
 * alphabetical order of field name. It then either constructs the binding or throws a
 * NullPointerException naming the first id that was missing. The root has no public field of its
 * own and is reached only through getRoot.
 */
package com.torvavo.moko.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvavo.moko.R;

public final class MerchLayoutBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout activeOrder;

  @NonNull
  public final EditText address;

  @NonNull
  public final TextView adsText1;

  @NonNull
  public final EditText city;

  @NonNull
  public final EditText country;

  @NonNull
  public final EditText email;

  @NonNull
  public final EditText fullName;

  @NonNull
  public final LinearLayout gallery;

  /**
   * The group and the five RadioButton fields are bound independently: bind finds each button by
   * its own id under rootView rather than through hoodieSize, so each field is set wherever the
   * button sits in the tree.
   */
  @NonNull
  public final RadioGroup hoodieSize;

  @NonNull
  public final LinearLayout images;

  @NonNull
  public final RadioButton l;

  @NonNull
  public final RadioButton m;

  @NonNull
  public final TextView orderId;

  @NonNull
  public final TextView orderStatus;

  @NonNull
  public final ConstraintLayout purchase;

  @NonNull
  public final RadioButton s;

  /**
   * Declared as plain View, so any widget class carrying the separator4 id satisfies the lookup
   * without a cast failure.
   */
  @NonNull
  public final View separator4;

  @NonNull
  public final TextView shipping;

  @NonNull
  public final TextView subtotal;

  @NonNull
  public final TextView total;

  @NonNull
  public final RadioButton xl;

  @NonNull
  public final RadioButton xxl;

  @NonNull
  public final EditText zip;

  /**
   * Private; bind is the only caller and passes only values it has already checked for null.
   */
  private MerchLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout activeOrder, @NonNull EditText address, @NonNull TextView adsText1,
      @NonNull EditText city, @NonNull EditText country, @NonNull EditText email,
      @NonNull EditText fullName, @NonNull LinearLayout gallery, @NonNull RadioGroup hoodieSize,
      @NonNull LinearLayout images, @NonNull RadioButton l, @NonNull RadioButton m,
      @NonNull TextView orderId, @NonNull TextView orderStatus,
      @NonNull ConstraintLayout purchase, @NonNull RadioButton s, @NonNull View separator4,
      @NonNull TextView shipping, @NonNull TextView subtotal, @NonNull TextView total,
      @NonNull RadioButton xl, @NonNull RadioButton xxl, @NonNull EditText zip) {
    this.rootView = rootView;
    this.activeOrder = activeOrder;
    this.address = address;
    this.adsText1 = adsText1;
    this.city = city;
    this.country = country;
    this.email = email;
    this.fullName = fullName;
    this.gallery = gallery;
    this.hoodieSize = hoodieSize;
    this.images = images;
    this.l = l;
    this.m = m;
    this.orderId = orderId;
    this.orderStatus = orderStatus;
    this.purchase = purchase;
    this.s = s;
    this.separator4 = separator4;
    this.shipping = shipping;
    this.subtotal = subtotal;
    this.total = total;
    this.xl = xl;
    this.xxl = xxl;
    this.zip = zip;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static MerchLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the inflater no LayoutParams to build, so layout attributes on the root
    // element of merch_layout are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MerchLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the inflated root itself; attaching, when asked
    // for, happens by hand below.
    View root = inflater.inflate(R.layout.merch_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, as this call dereferences it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MerchLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.active_order;
      // findChildViewById searches only below rootView, and the assignment casts to LinearLayout,
      // so a view of another class with this id throws ClassCastException rather than breaking
      // out.
      LinearLayout activeOrder = ViewBindings.findChildViewById(rootView, id);
      if (activeOrder == null) {
        break missingId;
      }

      id = R.id.address;
      EditText address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.ads_text1;
      TextView adsText1 = ViewBindings.findChildViewById(rootView, id);
      if (adsText1 == null) {
        break missingId;
      }

      id = R.id.city;
      EditText city = ViewBindings.findChildViewById(rootView, id);
      if (city == null) {
        break missingId;
      }

      id = R.id.country;
      EditText country = ViewBindings.findChildViewById(rootView, id);
      if (country == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.fullName;
      EditText fullName = ViewBindings.findChildViewById(rootView, id);
      if (fullName == null) {
        break missingId;
      }

      id = R.id.gallery;
      LinearLayout gallery = ViewBindings.findChildViewById(rootView, id);
      if (gallery == null) {
        break missingId;
      }

      id = R.id.hoodieSize;
      RadioGroup hoodieSize = ViewBindings.findChildViewById(rootView, id);
      if (hoodieSize == null) {
        break missingId;
      }

      id = R.id.images;
      LinearLayout images = ViewBindings.findChildViewById(rootView, id);
      if (images == null) {
        break missingId;
      }

      // Because lookups follow field-name order, a layout missing both l and zip breaks here
      // first, and the message names l rather than zip.
      id = R.id.l;
      RadioButton l = ViewBindings.findChildViewById(rootView, id);
      if (l == null) {
        break missingId;
      }

      id = R.id.m;
      RadioButton m = ViewBindings.findChildViewById(rootView, id);
      if (m == null) {
        break missingId;
      }

      id = R.id.order_id;
      TextView orderId = ViewBindings.findChildViewById(rootView, id);
      if (orderId == null) {
        break missingId;
      }

      id = R.id.order_status;
      TextView orderStatus = ViewBindings.findChildViewById(rootView, id);
      if (orderStatus == null) {
        break missingId;
      }

      id = R.id.purchase;
      ConstraintLayout purchase = ViewBindings.findChildViewById(rootView, id);
      if (purchase == null) {
        break missingId;
      }

      id = R.id.s;
      RadioButton s = ViewBindings.findChildViewById(rootView, id);
      if (s == null) {
        break missingId;
      }

      id = R.id.separator4;
      View separator4 = ViewBindings.findChildViewById(rootView, id);
      if (separator4 == null) {
        break missingId;
      }

      id = R.id.shipping;
      TextView shipping = ViewBindings.findChildViewById(rootView, id);
      if (shipping == null) {
        break missingId;
      }

      id = R.id.subtotal;
      TextView subtotal = ViewBindings.findChildViewById(rootView, id);
      if (subtotal == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      id = R.id.xl;
      RadioButton xl = ViewBindings.findChildViewById(rootView, id);
      if (xl == null) {
        break missingId;
      }

      id = R.id.xxl;
      RadioButton xxl = ViewBindings.findChildViewById(rootView, id);
      if (xxl == null) {
        break missingId;
      }

      id = R.id.zip;
      EditText zip = ViewBindings.findChildViewById(rootView, id);
      if (zip == null) {
        break missingId;
      }

      // Reached only after all 23 lookups returned non-null. The argument order must match the
      // constructor, because neighbouring parameters often share a type: six EditText, six
      // TextView, five RadioButton and three LinearLayout. A swapped pair would still compile.
      return new MerchLayoutBinding((NestedScrollView) rootView, activeOrder, address, adsText1,
          city, country, email, fullName, gallery, hoodieSize, images, l, m, orderId, orderStatus,
          purchase, s, separator4, shipping, subtotal, total, xl, xxl, zip);
    }
    // id still holds the lookup that failed. getResourceName turns it into package:type/entry,
    // e.g. "com.torvavo.moko:id/zip" when zip is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // An exception rather than a null return, so a caller of inflate or bind gets either a fully
    // populated binding or none.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
