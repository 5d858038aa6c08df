/*
 * Holds typed references to five TextViewTypeface views of the home layout, with static factories
 * that inflate or bind view_home. The class declares no binding variables, so callers write to the
 * views directly through the public fields. Each factory reaches ViewDataBinding.inflateInternal
 * or bind with R.layout.view_home, which return the concrete subclass for that layout.
 */
package com.zenbeto.ngdes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenbeto.ngdes.R;
import com.zenbeto.ngdes.views.TextViewTypeface;

public abstract class ViewHomeBinding extends ViewDataBinding {
  @NonNull
  public final TextViewTypeface textInstrumentId;

  @NonNull
  public final TextViewTypeface textLastPrice;

  @NonNull
  public final TextViewTypeface textRangeRate;

  @NonNull
  public final TextViewTypeface textTurnOver;

  @NonNull
  public final TextViewTypeface textValuationPrice;

  /**
   * The subclass supplies the views in this order: instrument id, last price, range rate, turnover
   * and valuation price.
   */
  protected ViewHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextViewTypeface textInstrumentId, TextViewTypeface textLastPrice,
      TextViewTypeface textRangeRate, TextViewTypeface textTurnOver,
      TextViewTypeface textValuationPrice) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textInstrumentId = textInstrumentId;
    this.textLastPrice = textLastPrice;
    this.textRangeRate = textRangeRate;
    this.textTurnOver = textTurnOver;
    this.textValuationPrice = textValuationPrice;
  }

  /**
   * Uses the default component. root gives layout params and becomes the parent only when
   * attachToRoot is true.
   */
  @NonNull
  public static ViewHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewHomeBinding>inflateInternal(inflater, R.layout.view_home, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and the default component.
   */
  @NonNull
  public static ViewHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ViewHomeBinding>inflateInternal(inflater, R.layout.view_home, null, false, component);
  }

  /**
   * Expects a view whose root was inflated from view_home.
   */
  @NonNull
  public static ViewHomeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewHomeBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewHomeBinding)bind(component, view, R.layout.view_home);
  }
}
