/*
 * Exposes the three LinearLayout views of the activity_add_payment layout as final fields and
 * offers static ways to get an instance. The inflate overloads build a new view tree, while the
 * bind overloads attach to one already inflated. Overloads without a component pass
 * DataBindingUtil's default component to the deprecated overloads. Those do the work through
 * ViewDataBinding's inflateInternal or bind, using this layout's resource id. The concrete
 * subclass supplies the view references through the protected constructor.
 */
package com.zenbeto.ngdes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenbeto.ngdes.R;

public abstract class ActivityAddPaymentBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout layoutAlipay;

  @NonNull
  public final LinearLayout layoutBankCard;

  @NonNull
  public final LinearLayout layoutWechat;

  /**
   * Arguments are positional, so a subclass must pass the three layouts in this exact order. All
   * three share one type, so a swap would still compile.
   */
  protected ActivityAddPaymentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout layoutAlipay, LinearLayout layoutBankCard, LinearLayout layoutWechat) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutAlipay = layoutAlipay;
    this.layoutBankCard = layoutBankCard;
    this.layoutWechat = layoutWechat;
  }

  @NonNull
  public static ActivityAddPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAddPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityAddPaymentBinding)inflateInternal(inflater, R.layout.activity_add_payment, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAddPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAddPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ActivityAddPaymentBinding)inflateInternal(inflater, R.layout.activity_add_payment, null, false, component);
  }

  public static ActivityAddPaymentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAddPaymentBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityAddPaymentBinding)bind(component, view, R.layout.activity_add_payment);
  }
}
