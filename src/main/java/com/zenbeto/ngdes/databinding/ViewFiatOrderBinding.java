/*
 * Declares typed handles for the views of the fiat order layout, holds the order value, and offers
 * static factories that produce the binding. Every inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or bind with R.layout.view_fiat_order, so the returned object is
 * the concrete subclass the data binding library registers for that layout. That subclass
 * implements setOrder and pushes the order onto the views. Callers reach the views through the
 * public final fields and supply data through setOrder.
 */
package com.zenbeto.ngdes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenbeto.ngdes.R;
import com.zenbeto.ngdes.bean.EntrustmentInfoBean;
import com.zenbeto.ngdes.views.TextViewTypeface;

public abstract class ViewFiatOrderBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonTrade;

  @NonNull
  public final ImageView imageViewAlipay;

  @NonNull
  public final ImageView imageViewBankCard;

  @NonNull
  public final ImageView imageViewWechat;

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextViewTypeface textViewFiatLimit;

  @NonNull
  public final TextViewTypeface textViewPrice;

  @NonNull
  public final TextView textViewRate;

  @NonNull
  public final TextViewTypeface textViewVolume;

  /**
   * Holds the order last passed to setOrder. getOrder returns it, and each binding pass in the
   * subclass reads it. It stays null until an order is set.
   */
  @Bindable
  protected EntrustmentInfoBean mOrder;

  /**
   * Receives views the subclass has already found and cast, in this parameter order.
   * _localFieldCount is the number of observed fields handed to ViewDataBinding, and the subclass
   * shown passes 0.
   */
  protected ViewFiatOrderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonTrade, ImageView imageViewAlipay, ImageView imageViewBankCard,
      ImageView imageViewWechat, LinearLayout rootView, TextViewTypeface textViewFiatLimit,
      TextViewTypeface textViewPrice, TextView textViewRate, TextViewTypeface textViewVolume) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonTrade = buttonTrade;
    this.imageViewAlipay = imageViewAlipay;
    this.imageViewBankCard = imageViewBankCard;
    this.imageViewWechat = imageViewWechat;
    this.rootView = rootView;
    this.textViewFiatLimit = textViewFiatLimit;
    this.textViewPrice = textViewPrice;
    this.textViewRate = textViewRate;
    this.textViewVolume = textViewVolume;
  }

  public abstract void setOrder(@Nullable EntrustmentInfoBean order);

  @Nullable
  public EntrustmentInfoBean getOrder() {
    return mOrder;
  }

  /**
   * Uses the default binding component. root supplies layout params, and it becomes the parent
   * only when attachToRoot is true.
   */
  @NonNull
  public static ViewFiatOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewFiatOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewFiatOrderBinding>inflateInternal(inflater, R.layout.view_fiat_order, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container.
   */
  @NonNull
  public static ViewFiatOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewFiatOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewFiatOrderBinding>inflateInternal(inflater, R.layout.view_fiat_order, null, false, component);
  }

  /**
   * Expects a view whose root was inflated from view_fiat_order, and uses the default component.
   */
  @NonNull
  public static ViewFiatOrderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewFiatOrderBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewFiatOrderBinding)bind(component, view, R.layout.view_fiat_order);
  }
}
