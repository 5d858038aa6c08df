/*
 * Declares typed handles for five text views of the fiat order record row and holds the item
 * value, with static factories that inflate or bind view_fiat_order_record. Each factory forwards
 * to ViewDataBinding.inflateInternal or bind, which return the concrete subclass registered for
 * that layout. That subclass implements setItem and writes the item onto the views.
 */
package com.zenbeto.ngdes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenbeto.ngdes.R;
import com.zenbeto.ngdes.bean.FiatOrderDetailBean;

public abstract class ViewFiatOrderRecordBinding extends ViewDataBinding {
  @NonNull
  public final TextView fiatOrderRecordPrice;

  @NonNull
  public final TextView fiatOrderRecordTurnover;

  @NonNull
  public final TextView fiatOrderRecordVolume;

  @NonNull
  public final TextView textViewDirection;

  @NonNull
  public final TextView textViewStatus;

  /**
   * Holds the item last given to setItem. getItem returns it, and each binding pass of the
   * subclass reads it. It stays null until an item is set.
   */
  @Bindable
  protected FiatOrderDetailBean mItem;

  /**
   * Views arrive already found and cast by the subclass constructor, in this parameter order.
   */
  protected ViewFiatOrderRecordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView fiatOrderRecordPrice, TextView fiatOrderRecordTurnover,
      TextView fiatOrderRecordVolume, TextView textViewDirection, TextView textViewStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fiatOrderRecordPrice = fiatOrderRecordPrice;
    this.fiatOrderRecordTurnover = fiatOrderRecordTurnover;
    this.fiatOrderRecordVolume = fiatOrderRecordVolume;
    this.textViewDirection = textViewDirection;
    this.textViewStatus = textViewStatus;
  }

  public abstract void setItem(@Nullable FiatOrderDetailBean item);

  @Nullable
  public FiatOrderDetailBean getItem() {
    return mItem;
  }

  /**
   * Uses the default component. root gives layout params and becomes the parent only when
   * attachToRoot is true.
   */
  @NonNull
  public static ViewFiatOrderRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewFiatOrderRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewFiatOrderRecordBinding>inflateInternal(inflater, R.layout.view_fiat_order_record, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and the default component.
   */
  @NonNull
  public static ViewFiatOrderRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewFiatOrderRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewFiatOrderRecordBinding>inflateInternal(inflater, R.layout.view_fiat_order_record, null, false, component);
  }

  /**
   * Binds to a root view inflated from view_fiat_order_record, using the default component.
   */
  @NonNull
  public static ViewFiatOrderRecordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewFiatOrderRecordBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewFiatOrderRecordBinding)bind(component, view, R.layout.view_fiat_order_record);
  }
}
