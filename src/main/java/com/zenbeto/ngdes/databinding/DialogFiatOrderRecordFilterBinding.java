/*
 * Gives typed access to the views of the order-record filter dialog layout. Its static methods
 * either inflate dialog_fiat_order_record_filter or wrap a view already built from it. The
 * non-deprecated overloads add DataBindingUtil's default component and fall through to the
 * deprecated ones, which pass the layout resource to ViewDataBinding. A concrete subclass then
 * hands the located views to the protected constructor, which stores each one once in a final
 * field, so a binding stays tied to the hierarchy it was built from.
 */
package com.zenbeto.ngdes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenbeto.ngdes.R;

public abstract class DialogFiatOrderRecordFilterBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonConfirm;

  @NonNull
  public final AppCompatCheckedTextView textViewDirectionAll;

  @NonNull
  public final AppCompatCheckedTextView textViewDirectionBuy;

  @NonNull
  public final AppCompatCheckedTextView textViewDirectionSell;

  @NonNull
  public final AppCompatCheckedTextView textViewStateAll;

  @NonNull
  public final AppCompatCheckedTextView textViewStateAppealing;

  @NonNull
  public final AppCompatCheckedTextView textViewStateCancelled;

  @NonNull
  public final AppCompatCheckedTextView textViewStateDone;

  @NonNull
  public final AppCompatCheckedTextView textViewStateTimeOut;

  @NonNull
  public final AppCompatCheckedTextView textViewStateWaitingPay;

  @NonNull
  public final AppCompatCheckedTextView textViewStateWaitingRelease;

  /**
   * Takes the views in field order: two buttons, then three direction and seven state checked text
   * views. It stores them without checks, and a subclass picks which located view goes to which
   * parameter, so swapping two arguments of the same type still compiles but wires the wrong view.
   */
  protected DialogFiatOrderRecordFilterBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button buttonCancel, Button buttonConfirm,
      AppCompatCheckedTextView textViewDirectionAll, AppCompatCheckedTextView textViewDirectionBuy,
      AppCompatCheckedTextView textViewDirectionSell, AppCompatCheckedTextView textViewStateAll,
      AppCompatCheckedTextView textViewStateAppealing,
      AppCompatCheckedTextView textViewStateCancelled, AppCompatCheckedTextView textViewStateDone,
      AppCompatCheckedTextView textViewStateTimeOut,
      AppCompatCheckedTextView textViewStateWaitingPay,
      AppCompatCheckedTextView textViewStateWaitingRelease) {
    // ViewDataBinding sizes its per-field observer tracking from the local field count.
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonCancel = buttonCancel;
    this.buttonConfirm = buttonConfirm;
    this.textViewDirectionAll = textViewDirectionAll;
    this.textViewDirectionBuy = textViewDirectionBuy;
    this.textViewDirectionSell = textViewDirectionSell;
    this.textViewStateAll = textViewStateAll;
    this.textViewStateAppealing = textViewStateAppealing;
    this.textViewStateCancelled = textViewStateCancelled;
    this.textViewStateDone = textViewStateDone;
    this.textViewStateTimeOut = textViewStateTimeOut;
    this.textViewStateWaitingPay = textViewStateWaitingPay;
    this.textViewStateWaitingRelease = textViewStateWaitingRelease;
  }

  @NonNull
  public static DialogFiatOrderRecordFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // getDefaultComponent() returns a DataBindingComponent, which is an Object, so this call
    // resolves to the deprecated two-argument overload below and does not recurse.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static DialogFiatOrderRecordFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns a detached root view whose layout parameters,
    // as with LayoutInflater, are not built from any parent; the caller must attach it.
    return ViewDataBinding.<DialogFiatOrderRecordFilterBinding>inflateInternal(inflater, R.layout.dialog_fiat_order_record_filter, null, false, component);
  }

  @NonNull
  public static DialogFiatOrderRecordFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Applies the same default-component fallback while keeping the caller's parent and attach
    // flag.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static DialogFiatOrderRecordFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the hierarchy is added to root; with false, root only supplies layout
    // parameters, following the LayoutInflater contract.
    return ViewDataBinding.<DialogFiatOrderRecordFilterBinding>inflateInternal(inflater, R.layout.dialog_fiat_order_record_filter, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFiatOrderRecordFilterBinding bind(@NonNull View view) {
    // For a view inflated elsewhere; it must come from dialog_fiat_order_record_filter, because
    // the lookup is keyed by that layout resource.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static DialogFiatOrderRecordFilterBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The three-argument bind is ViewDataBinding's static helper, not an overload here; its
    // ViewDataBinding result is cast down to this type.
    return (DialogFiatOrderRecordFilterBinding)bind(component, view, R.layout.dialog_fiat_order_record_filter);
  }
}
