/*
 * Exposes the six views of one row as typed, non-null public fields, each set once in the
 * constructor; ViewAssetFlowRecordsBindingImpl supplies them.
 */
package com.zenbeto.ngdes.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of R.layout.view_asset_trans_records: one transfer, deposit or withdrawal row.
 * parentLayout is the root.
 */
public abstract class ViewAssetFlowRecordsBinding extends ViewDataBinding {
  @NonNull
  public final TextView itemTransCancel;

  @NonNull
  public final TextView itemTransRecordsAmountTv;

  @NonNull
  public final TextView itemTransRecordsStateTv;

  @NonNull
  public final TextView itemTransRecordsTimeTv;

  @NonNull
  public final TextView itemTransRecordsTypeTv;

  @NonNull
  public final LinearLayout parentLayout;

  /**
   * The parameters are in alphabetical field order, not the layout's slot order, so a subclass
   * must match slots to them by name. Swapping two TextViews here compiles and runs, but shows the
   * text in the wrong view.
   */
  protected ViewAssetFlowRecordsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView itemTransCancel, TextView itemTransRecordsAmountTv, TextView itemTransRecordsStateTv,
      TextView itemTransRecordsTimeTv, TextView itemTransRecordsTypeTv, LinearLayout parentLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemTransCancel = itemTransCancel;
    this.itemTransRecordsAmountTv = itemTransRecordsAmountTv;
    this.itemTransRecordsStateTv = itemTransRecordsStateTv;
    this.itemTransRecordsTimeTv = itemTransRecordsTimeTv;
    this.itemTransRecordsTypeTv = itemTransRecordsTypeTv;
    this.parentLayout = parentLayout;
  }
}
