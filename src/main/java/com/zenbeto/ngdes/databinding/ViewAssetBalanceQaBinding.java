package com.zenbeto.ngdes.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the mark (Q or A) and the text of one row of R.layout.view_asset_balance_qa.
 */
public abstract class ViewAssetBalanceQaBinding extends ViewDataBinding {
  @NonNull
  public final TextView qaContext;

  @NonNull
  public final TextView qaType;

  protected ViewAssetBalanceQaBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView qaContext, TextView qaType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.qaContext = qaContext;
    this.qaType = qaType;
  }
}
