/*
 * Gives typed access to the views of the dialog_security_verify_payment layout, and its static
 * methods either inflate that layout or wrap a view already built from it. The non-deprecated
 * overloads add DataBindingUtil's default component and fall through to the deprecated ones, which
 * pass the layout resource to ViewDataBinding. A concrete subclass then hands the located views to
 * the protected constructor, which stores each in a final field.
 */
package com.zenbeto.ngdes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenbeto.ngdes.R;

public abstract class DialogSecurityVerifyPaymentBinding extends ViewDataBinding {
  @NonNull
  public final TextView securityCancelTv;

  @NonNull
  public final Button securityConfirmBt;

  @NonNull
  public final EditText securityPasswordEt;

  @NonNull
  public final TextView verifyForgetPasswordTv;

  @NonNull
  public final CheckBox verifyPasswordDisplayCb;

  @NonNull
  public final LinearLayout verifyPasswordDisplayLl;

  /**
   * Parameters follow the field order and are stored unchecked. Both text views share the TextView
   * type, so swapping them compiles but wires the wrong view.
   */
  protected DialogSecurityVerifyPaymentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView securityCancelTv, Button securityConfirmBt,
      EditText securityPasswordEt, TextView verifyForgetPasswordTv,
      CheckBox verifyPasswordDisplayCb, LinearLayout verifyPasswordDisplayLl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.securityCancelTv = securityCancelTv;
    this.securityConfirmBt = securityConfirmBt;
    this.securityPasswordEt = securityPasswordEt;
    this.verifyForgetPasswordTv = verifyForgetPasswordTv;
    this.verifyPasswordDisplayCb = verifyPasswordDisplayCb;
    this.verifyPasswordDisplayLl = verifyPasswordDisplayLl;
  }

  @NonNull
  public static DialogSecurityVerifyPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // The default component is typed as an Object here, so this resolves to the deprecated
    // two-argument overload and does not recurse.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static DialogSecurityVerifyPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and attachToRoot false yield a detached root view that the caller must attach
    // itself.
    return ViewDataBinding.<DialogSecurityVerifyPaymentBinding>inflateInternal(inflater, R.layout.dialog_security_verify_payment, null, false, component);
  }

  @NonNull
  public static DialogSecurityVerifyPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps the caller's parent and attach flag and only adds the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static DialogSecurityVerifyPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the hierarchy is added to root; with false, root only supplies layout
    // parameters, as LayoutInflater defines.
    return ViewDataBinding.<DialogSecurityVerifyPaymentBinding>inflateInternal(inflater, R.layout.dialog_security_verify_payment, root, attachToRoot, component);
  }

  @NonNull
  public static DialogSecurityVerifyPaymentBinding bind(@NonNull View view) {
    // The view must be the root of a dialog_security_verify_payment hierarchy, because the lookup
    // is keyed by that layout resource.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static DialogSecurityVerifyPaymentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Calls ViewDataBinding's static three-argument bind and casts its result down to this type.
    return (DialogSecurityVerifyPaymentBinding)bind(component, view, R.layout.dialog_security_verify_payment);
  }
}
