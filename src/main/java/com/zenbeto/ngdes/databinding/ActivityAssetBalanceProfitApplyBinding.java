/*
 * Exposes the 21 views of the activity_asset_balance_profit_apply layout as final public fields:
 * one EditText, one Button, one RelativeLayout, four LinearLayouts and fourteen TextViews. It also
 * provides static factories. The inflate overloads create the view tree from the layout resource,
 * and the bind overloads wrap a view inflated elsewhere. The non-deprecated overloads only forward
 * DataBindingUtil's default component. The concrete subclass resolves every view and passes it to
 * the protected constructor.
 */
package com.zenbeto.ngdes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenbeto.ngdes.R;

/**
 * Abstract, so no view lookup happens here. A subclass must resolve the views and supply them
 * once, after which the fields cannot be reassigned.
 */
public abstract class ActivityAssetBalanceProfitApplyBinding extends ViewDataBinding {
  /**
   * The only EditText among the bound views. The binding declares no variables, so its text must
   * be read from or written to this field directly.
   */
  @NonNull
  public final EditText assetBalanceProfitAmountEt;

  @NonNull
  public final TextView balanceProfitAllTv;

  @NonNull
  public final TextView balanceProfitAmountTv;

  @NonNull
  public final TextView balanceProfitApplyAvailableTv;

  @NonNull
  public final TextView balanceProfitApplyTimeTv;

  @NonNull
  public final TextView balanceProfitApplyTimeTypeTv;

  @NonNull
  public final LinearLayout balanceProfitDoneLayout;

  @NonNull
  public final TextView balanceProfitEarnExpectDayTv;

  @NonNull
  public final TextView balanceProfitEarnTimeTv;

  @NonNull
  public final TextView balanceProfitEarnTimeTypeTv;

  @NonNull
  public final TextView balanceProfitInterestTimeTv;

  @NonNull
  public final TextView balanceProfitInterestTimeTypeTv;

  @NonNull
  public final LinearLayout balanceProfitProcessLayout;

  @NonNull
  public final TextView balanceProfitRateTitleTv;

  @NonNull
  public final TextView balanceProfitRateYearTv;

  @NonNull
  public final TextView balanceProfitRedemptionLimitTv;

  @NonNull
  public final TextView balanceProfitTypeTitleTv;

  @NonNull
  public final Button buttonApply;

  @NonNull
  public final LinearLayout layoutApplyProfit;

  @NonNull
  public final RelativeLayout layoutParent;

  @NonNull
  public final LinearLayout layoutTradeByMoney;

  /**
   * Parameters are positional and many share the TextView type. A subclass that reorders two of
   * them still compiles but wires the wrong views, so its super call must mirror the order here.
   */
  protected ActivityAssetBalanceProfitApplyBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText assetBalanceProfitAmountEt, TextView balanceProfitAllTv,
      TextView balanceProfitAmountTv, TextView balanceProfitApplyAvailableTv,
      TextView balanceProfitApplyTimeTv, TextView balanceProfitApplyTimeTypeTv,
      LinearLayout balanceProfitDoneLayout, TextView balanceProfitEarnExpectDayTv,
      TextView balanceProfitEarnTimeTv, TextView balanceProfitEarnTimeTypeTv,
      TextView balanceProfitInterestTimeTv, TextView balanceProfitInterestTimeTypeTv,
      LinearLayout balanceProfitProcessLayout, TextView balanceProfitRateTitleTv,
      TextView balanceProfitRateYearTv, TextView balanceProfitRedemptionLimitTv,
      TextView balanceProfitTypeTitleTv, Button buttonApply, LinearLayout layoutApplyProfit,
      RelativeLayout layoutParent, LinearLayout layoutTradeByMoney) {
    super(_bindingComponent, _root, _localFieldCount);
    this.assetBalanceProfitAmountEt = assetBalanceProfitAmountEt;
    this.balanceProfitAllTv = balanceProfitAllTv;
    this.balanceProfitAmountTv = balanceProfitAmountTv;
    this.balanceProfitApplyAvailableTv = balanceProfitApplyAvailableTv;
    this.balanceProfitApplyTimeTv = balanceProfitApplyTimeTv;
    this.balanceProfitApplyTimeTypeTv = balanceProfitApplyTimeTypeTv;
    this.balanceProfitDoneLayout = balanceProfitDoneLayout;
    this.balanceProfitEarnExpectDayTv = balanceProfitEarnExpectDayTv;
    this.balanceProfitEarnTimeTv = balanceProfitEarnTimeTv;
    this.balanceProfitEarnTimeTypeTv = balanceProfitEarnTimeTypeTv;
    this.balanceProfitInterestTimeTv = balanceProfitInterestTimeTv;
    this.balanceProfitInterestTimeTypeTv = balanceProfitInterestTimeTypeTv;
    this.balanceProfitProcessLayout = balanceProfitProcessLayout;
    this.balanceProfitRateTitleTv = balanceProfitRateTitleTv;
    this.balanceProfitRateYearTv = balanceProfitRateYearTv;
    this.balanceProfitRedemptionLimitTv = balanceProfitRedemptionLimitTv;
    this.balanceProfitTypeTitleTv = balanceProfitTypeTitleTv;
    this.buttonApply = buttonApply;
    this.layoutApplyProfit = layoutApplyProfit;
    this.layoutParent = layoutParent;
    this.layoutTradeByMoney = layoutTradeByMoney;
  }

  /**
   * Convenience overload that fills in DataBindingUtil's default component and otherwise behaves
   * like the four-argument form.
   */
  @NonNull
  public static ActivityAssetBalanceProfitApplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAssetBalanceProfitApplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the new tree is added to root. With false, root only supplies layout
    // parameters and the caller adds the view. The cast relies on inflateInternal returning the
    // binding for this layout.
    return (ActivityAssetBalanceProfitApplyBinding)inflateInternal(inflater, R.layout.activity_asset_balance_profit_apply, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAssetBalanceProfitApplyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAssetBalanceProfitApplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and attachToRoot false. The root's layout_ attributes are therefore not
    // resolved against a parent, and the caller must attach the returned root view.
    return (ActivityAssetBalanceProfitApplyBinding)inflateInternal(inflater, R.layout.activity_asset_balance_profit_apply, null, false, component);
  }

  public static ActivityAssetBalanceProfitApplyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAssetBalanceProfitApplyBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Wraps a view already inflated from this layout instead of inflating a new one;
    // bind(component, view, layoutId) is ViewDataBinding's lookup keyed by the layout id.
    return (ActivityAssetBalanceProfitApplyBinding)bind(component, view, R.layout.activity_asset_balance_profit_apply);
  }
}
