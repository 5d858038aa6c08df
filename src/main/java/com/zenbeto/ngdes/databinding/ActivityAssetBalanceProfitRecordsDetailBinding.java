/*
 * Exposes the views of the activity_asset_balance_profit_records_detail layout as final public
 * fields: nine LinearLayouts and nine TextViews, with no input views or buttons among them.
 * Callers get an instance through the static inflate overloads, which build the tree from the
 * layout resource, or the bind overloads, which wrap an existing view. The overloads without a
 * component argument forward DataBindingUtil's default component to the deprecated ones. The
 * concrete subclass looks up every view and hands it to the protected constructor.
 */
package com.zenbeto.ngdes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenbeto.ngdes.R;

/**
 * Abstract: this type declares the view fields and factories, and the subclass chosen by the data
 * binding library supplies the actual views.
 */
public abstract class ActivityAssetBalanceProfitRecordsDetailBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout balanceProfitAmountLayout;

  @NonNull
  public final TextView balanceProfitAmountTitleTv;

  @NonNull
  public final TextView balanceProfitAmountTv;

  @NonNull
  public final LinearLayout balanceProfitCoinLayout;

  @NonNull
  public final TextView balanceProfitCoinTv;

  @NonNull
  public final TextView balanceProfitInterestEarnTv;

  @NonNull
  public final LinearLayout balanceProfitInterestIncomeLayout;

  @NonNull
  public final LinearLayout balanceProfitInterestLayout;

  @NonNull
  public final LinearLayout balanceProfitInterestRateLayout;

  @NonNull
  public final TextView balanceProfitInterestRateTv;

  @NonNull
  public final LinearLayout balanceProfitInterestTotalLayout;

  @NonNull
  public final TextView balanceProfitInterestTotalTv;

  @NonNull
  public final LinearLayout balanceProfitStateLayout;

  @NonNull
  public final TextView balanceProfitStateTv;

  @NonNull
  public final LinearLayout balanceProfitTimeLayout;

  @NonNull
  public final TextView balanceProfitTimeTv;

  @NonNull
  public final LinearLayout balanceProfitTypeLayout;

  @NonNull
  public final TextView balanceProfitTypeTv;

  /**
   * All 18 view parameters are positional and mix LinearLayout and TextView, so a subclass must
   * pass them in exactly this order. Two swapped TextViews would compile yet put text into the
   * wrong views.
   */
  protected ActivityAssetBalanceProfitRecordsDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout balanceProfitAmountLayout,
      TextView balanceProfitAmountTitleTv, TextView balanceProfitAmountTv,
      LinearLayout balanceProfitCoinLayout, TextView balanceProfitCoinTv,
      TextView balanceProfitInterestEarnTv, LinearLayout balanceProfitInterestIncomeLayout,
      LinearLayout balanceProfitInterestLayout, LinearLayout balanceProfitInterestRateLayout,
      TextView balanceProfitInterestRateTv, LinearLayout balanceProfitInterestTotalLayout,
      TextView balanceProfitInterestTotalTv, LinearLayout balanceProfitStateLayout,
      TextView balanceProfitStateTv, LinearLayout balanceProfitTimeLayout,
      TextView balanceProfitTimeTv, LinearLayout balanceProfitTypeLayout,
      TextView balanceProfitTypeTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.balanceProfitAmountLayout = balanceProfitAmountLayout;
    this.balanceProfitAmountTitleTv = balanceProfitAmountTitleTv;
    this.balanceProfitAmountTv = balanceProfitAmountTv;
    this.balanceProfitCoinLayout = balanceProfitCoinLayout;
    this.balanceProfitCoinTv = balanceProfitCoinTv;
    this.balanceProfitInterestEarnTv = balanceProfitInterestEarnTv;
    this.balanceProfitInterestIncomeLayout = balanceProfitInterestIncomeLayout;
    this.balanceProfitInterestLayout = balanceProfitInterestLayout;
    this.balanceProfitInterestRateLayout = balanceProfitInterestRateLayout;
    this.balanceProfitInterestRateTv = balanceProfitInterestRateTv;
    this.balanceProfitInterestTotalLayout = balanceProfitInterestTotalLayout;
    this.balanceProfitInterestTotalTv = balanceProfitInterestTotalTv;
    this.balanceProfitStateLayout = balanceProfitStateLayout;
    this.balanceProfitStateTv = balanceProfitStateTv;
    this.balanceProfitTimeLayout = balanceProfitTimeLayout;
    this.balanceProfitTimeTv = balanceProfitTimeTv;
    this.balanceProfitTypeLayout = balanceProfitTypeLayout;
    this.balanceProfitTypeTv = balanceProfitTypeTv;
  }

  @NonNull
  public static ActivityAssetBalanceProfitRecordsDetailBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, with DataBindingUtil's default component filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAssetBalanceProfitRecordsDetailBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // When attachToRoot is true, the tree is added to root. When false, root, if given, only
    // supplies layout parameters. The cast assumes inflateInternal returns the binding registered
    // for this layout id.
    return (ActivityAssetBalanceProfitRecordsDetailBinding)inflateInternal(inflater, R.layout.activity_asset_balance_profit_records_detail, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAssetBalanceProfitRecordsDetailBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates without a parent, through the two-argument form, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAssetBalanceProfitRecordsDetailBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null parent and attachToRoot false, the root view's layout_ attributes have no parent
    // to resolve against. The caller must add the returned root to a container.
    return (ActivityAssetBalanceProfitRecordsDetailBinding)inflateInternal(inflater, R.layout.activity_asset_balance_profit_records_detail, null, false, component);
  }

  public static ActivityAssetBalanceProfitRecordsDetailBinding bind(@NonNull View view) {
    // For a view tree inflated elsewhere from this layout; nothing new is inflated.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAssetBalanceProfitRecordsDetailBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Delegates to ViewDataBinding's bind with this layout's resource id and casts the result to
    // this type.
    return (ActivityAssetBalanceProfitRecordsDetailBinding)bind(component, view, R.layout.activity_asset_balance_profit_records_detail);
  }
}
