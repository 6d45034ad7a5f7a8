/*
 * Binds the summary_finance_stat view tree, a LinearLayout root with seventeen required children:
 * two MaterialCardViews, a plain CardView, a SparkView chart with a separator view, two progress
 * bars and ten text views. inflate builds the tree from the layout, attaches it to a parent if
 * asked, and passes it to bind. bind resolves the children one at a time in the order the
 * constructor takes them, stops at the first null lookup and throws a NullPointerException naming
 * that ID. Because the constructor is private and only bind calls it, every field of a returned
 * instance is non-null.
 */
package com.torvavo.moko.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.material.card.MaterialCardView;
import com.robinhood.spark.SparkView;
import com.torvavo.moko.R;

public final class SummaryFinanceStatBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as MaterialCardView, like openShop, while materialCardView2 is declared as the
   * CardView base type.
   */
  @NonNull
  public final MaterialCardView adsButton;

  @NonNull
  public final TextView adsText1;

  @NonNull
  public final TextView coinBalanceChange;

  @NonNull
  public final TextView coinBalanceText;

  @NonNull
  public final TextView coinBalanceValue;

  /**
   * Chart view from the spark library; bind casts to it, so the layout must place a SparkView
   * under this ID.
   */
  @NonNull
  public final SparkView coinsChart;

  /**
   * Plain View, stored without a cast, so any view class under this ID is accepted.
   */
  @NonNull
  public final View coinsChartSeparator;

  @NonNull
  public final TextView energyBoostLabel;

  @NonNull
  public final ProgressBar energyBoostProgress;

  @NonNull
  public final TextView energyBoostTextview;

  /**
   * Shares its ID name with the field in the stats_element binding, but each bind searches only
   * its own tree, so the two never clash.
   */
  @NonNull
  public final ProgressBar energyIncreaseProgress;

  @NonNull
  public final TextView energyIncreaseTextview;

  /**
   * Declared as CardView, so the layout may place a CardView or any subclass of it, such as a
   * MaterialCardView, under this ID.
   */
  @NonNull
  public final CardView materialCardView2;

  @NonNull
  public final MaterialCardView openShop;

  @NonNull
  public final TextView rewardSize;

  @NonNull
  public final TextView secondClass;

  @NonNull
  public final TextView whyPay;

  /**
   * Seventeen children plus the root; bind passes them in the same order it looks them up.
   */
  private SummaryFinanceStatBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView adsButton, @NonNull TextView adsText1,
      @NonNull TextView coinBalanceChange, @NonNull TextView coinBalanceText,
      @NonNull TextView coinBalanceValue, @NonNull SparkView coinsChart,
      @NonNull View coinsChartSeparator, @NonNull TextView energyBoostLabel,
      @NonNull ProgressBar energyBoostProgress, @NonNull TextView energyBoostTextview,
      @NonNull ProgressBar energyIncreaseProgress, @NonNull TextView energyIncreaseTextview,
      @NonNull CardView materialCardView2, @NonNull MaterialCardView openShop,
      @NonNull TextView rewardSize, @NonNull TextView secondClass, @NonNull TextView whyPay) {
    this.rootView = rootView;
    this.adsButton = adsButton;
    this.adsText1 = adsText1;
    this.coinBalanceChange = coinBalanceChange;
    this.coinBalanceText = coinBalanceText;
    this.coinBalanceValue = coinBalanceValue;
    this.coinsChart = coinsChart;
    this.coinsChartSeparator = coinsChartSeparator;
    this.energyBoostLabel = energyBoostLabel;
    this.energyBoostProgress = energyBoostProgress;
    this.energyBoostTextview = energyBoostTextview;
    this.energyIncreaseProgress = energyIncreaseProgress;
    this.energyIncreaseTextview = energyIncreaseTextview;
    this.materialCardView2 = materialCardView2;
    this.openShop = openShop;
    this.rewardSize = rewardSize;
    this.secondClass = secondClass;
    this.whyPay = whyPay;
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
  public static SummaryFinanceStatBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SummaryFinanceStatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching happens below, and it needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.summary_finance_stat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SummaryFinanceStatBinding bind(@NonNull View rootView) {
    // Reassigned before each of the seventeen lookups, so a failed lookup leaves its own ID here
    // for the message.
    int id;
    missingId: {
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

      id = R.id.coin_balance_change;
      TextView coinBalanceChange = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (coinBalanceChange == null) {
        break missingId;
      }

      id = R.id.coin_balance_text;
      TextView coinBalanceText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (coinBalanceText == null) {
        break missingId;
      }

      id = R.id.coin_balance_value;
      TextView coinBalanceValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (coinBalanceValue == null) {
        break missingId;
      }

      id = R.id.coins_chart;
      // A view under coins_chart that is not a SparkView makes this cast throw ClassCastException,
      // not the missing-view error.
      SparkView coinsChart = (SparkView) ViewBindings.findChildViewById(rootView, id);
      if (coinsChart == null) {
        break missingId;
      }

      id = R.id.coins_chart_separator;
      View coinsChartSeparator = ViewBindings.findChildViewById(rootView, id);
      if (coinsChartSeparator == null) {
        break missingId;
      }

      id = R.id.energy_boost_label;
      TextView energyBoostLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (energyBoostLabel == null) {
        break missingId;
      }

      id = R.id.energy_boost_progress;
      ProgressBar energyBoostProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (energyBoostProgress == null) {
        break missingId;
      }

      id = R.id.energy_boost_textview;
      TextView energyBoostTextview = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (energyBoostTextview == null) {
        break missingId;
      }

      id = R.id.energy_increase_progress;
      ProgressBar energyIncreaseProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (energyIncreaseProgress == null) {
        break missingId;
      }

      id = R.id.energy_increase_textview;
      TextView energyIncreaseTextview = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (energyIncreaseTextview == null) {
        break missingId;
      }

      id = R.id.materialCardView_2;
      // The cast to the CardView base type succeeds for a MaterialCardView as well as a plain
      // CardView.
      CardView materialCardView2 = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (materialCardView2 == null) {
        break missingId;
      }

      id = R.id.open_shop;
      MaterialCardView openShop = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (openShop == null) {
        break missingId;
      }

      id = R.id.rewardSize;
      TextView rewardSize = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (rewardSize == null) {
        break missingId;
      }

      id = R.id.second_class;
      TextView secondClass = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (secondClass == null) {
        break missingId;
      }

      id = R.id.why_pay;
      TextView whyPay = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whyPay == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new SummaryFinanceStatBinding((LinearLayout) rootView, adsButton, adsText1,
          coinBalanceChange, coinBalanceText, coinBalanceValue, coinsChart, coinsChartSeparator,
          energyBoostLabel, energyBoostProgress, energyBoostTextview, energyIncreaseProgress,
          energyIncreaseTextview, materialCardView2, openShop, rewardSize, secondClass, whyPay);
    }
    // Example: if the first twelve lookups succeed and materialCardView_2 is absent, id is
    // R.id.materialCardView_2 here, the message names it, and open_shop through why_pay are never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
