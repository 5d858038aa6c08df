/*
 * Gives typed access to the views of the fragment_asset_account layout, including pagers, tabs,
 * totals, a details checkbox and action rows, alongside app-specific view classes. Its static
 * methods either inflate that layout or wrap a view already built from it. The non-deprecated
 * overloads add DataBindingUtil's default component and delegate to the deprecated ones, which
 * pass the layout resource to ViewDataBinding. A concrete subclass then hands the located views to
 * the protected constructor, which stores every one in a final field, so the binding belongs to a
 * single hierarchy.
 */
package com.zenbeto.ngdes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenbeto.ngdes.R;
import com.zenbeto.ngdes.views.MSwipeRefreshLayout;
import com.zenbeto.ngdes.views.PerpetualTradeScrollView;
import com.zenbeto.ngdes.views.TextViewTypeface;

public abstract class FragmentAssetAccountBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView assetAccountTitleTv;

  @NonNull
  public final LinearLayout assetAccountTopview;

  @NonNull
  public final LinearLayout assetBalanceProfitDotLayout;

  /**
   * Typed as the app's TextViewTypeface, so the layout element with this id must be that class or
   * a subclass, or the cast in the concrete subclass fails.
   */
  @NonNull
  public final TextViewTypeface assetCoinTotalTv;

  @NonNull
  public final TextViewTypeface assetCurrencyTotalTv;

  /**
   * Both this field and perpetualViewPager are ViewPager, so they can only be told apart by
   * argument position.
   */
  @NonNull
  public final ViewPager assetWalletBalanceProfitViewpage;

  @NonNull
  public final AppCompatCheckBox checkBoxShowAssetDetails;

  @NonNull
  public final LinearLayout checkBoxShowAssetDetailsLayout;

  @NonNull
  public final ImageView imgChange;

  @NonNull
  public final ImageView imgCharge;

  @NonNull
  public final ImageView imgTransfer;

  @NonNull
  public final ImageView imgWithdraw;

  @NonNull
  public final LinearLayout layoutChange;

  @NonNull
  public final LinearLayout layoutCharge;

  @NonNull
  public final LinearLayout layoutExchange;

  @NonNull
  public final LinearLayout layoutTransfer;

  @NonNull
  public final LinearLayout layoutWithdraw;

  @NonNull
  public final TabLayout perpetualTabLayout;

  @NonNull
  public final LinearLayout perpetualTabLayoutLayout;

  @NonNull
  public final ViewPager perpetualViewPager;

  /**
   * The concrete subclass fills this from slot 0, so this field holds the layout's root
   * LinearLayout itself.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final PerpetualTradeScrollView scrollerLayout;

  @NonNull
  public final MSwipeRefreshLayout swipeRefreshLayout;

  /**
   * Parameters follow the field order and are stored unchecked. Several share a type (nine
   * LinearLayouts, four ImageViews, two ViewPagers), so a swapped argument compiles but wires the
   * wrong view.
   */
  protected FragmentAssetAccountBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView assetAccountTitleTv, LinearLayout assetAccountTopview,
      LinearLayout assetBalanceProfitDotLayout, TextViewTypeface assetCoinTotalTv,
      TextViewTypeface assetCurrencyTotalTv, ViewPager assetWalletBalanceProfitViewpage,
      AppCompatCheckBox checkBoxShowAssetDetails, LinearLayout checkBoxShowAssetDetailsLayout,
      ImageView imgChange, ImageView imgCharge, ImageView imgTransfer, ImageView imgWithdraw,
      LinearLayout layoutChange, LinearLayout layoutCharge, LinearLayout layoutExchange,
      LinearLayout layoutTransfer, LinearLayout layoutWithdraw, TabLayout perpetualTabLayout,
      LinearLayout perpetualTabLayoutLayout, ViewPager perpetualViewPager, LinearLayout rootView,
      PerpetualTradeScrollView scrollerLayout, MSwipeRefreshLayout swipeRefreshLayout) {
    // Local field count goes to ViewDataBinding, which sizes its observer tracking from it.
    super(_bindingComponent, _root, _localFieldCount);
    this.assetAccountTitleTv = assetAccountTitleTv;
    this.assetAccountTopview = assetAccountTopview;
    this.assetBalanceProfitDotLayout = assetBalanceProfitDotLayout;
    this.assetCoinTotalTv = assetCoinTotalTv;
    this.assetCurrencyTotalTv = assetCurrencyTotalTv;
    this.assetWalletBalanceProfitViewpage = assetWalletBalanceProfitViewpage;
    this.checkBoxShowAssetDetails = checkBoxShowAssetDetails;
    this.checkBoxShowAssetDetailsLayout = checkBoxShowAssetDetailsLayout;
    this.imgChange = imgChange;
    this.imgCharge = imgCharge;
    this.imgTransfer = imgTransfer;
    this.imgWithdraw = imgWithdraw;
    this.layoutChange = layoutChange;
    this.layoutCharge = layoutCharge;
    this.layoutExchange = layoutExchange;
    this.layoutTransfer = layoutTransfer;
    this.layoutWithdraw = layoutWithdraw;
    this.perpetualTabLayout = perpetualTabLayout;
    this.perpetualTabLayoutLayout = perpetualTabLayoutLayout;
    this.perpetualViewPager = perpetualViewPager;
    this.rootView = rootView;
    this.scrollerLayout = scrollerLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @NonNull
  public static FragmentAssetAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // The default component is an Object as far as overloads go, so this picks the deprecated
    // two-argument inflate and does not recurse.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentAssetAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns a detached root view, which a fragment usually
    // returns from its view-creation callback.
    return ViewDataBinding.<FragmentAssetAccountBinding>inflateInternal(inflater, R.layout.fragment_asset_account, null, false, component);
  }

  @NonNull
  public static FragmentAssetAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps the caller's parent and attach flag and only supplies the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentAssetAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the hierarchy is added to root; with false, root only supplies layout
    // parameters, per LayoutInflater.
    return ViewDataBinding.<FragmentAssetAccountBinding>inflateInternal(inflater, R.layout.fragment_asset_account, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAssetAccountBinding bind(@NonNull View view) {
    // The view must be the root of a fragment_asset_account hierarchy, because the lookup is keyed
    // by that layout resource.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentAssetAccountBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding's static three-argument bind does the lookup, and its result is cast down to
    // this type.
    return (FragmentAssetAccountBinding)bind(component, view, R.layout.fragment_asset_account);
  }
}
