/*
 * Exposes the eight views of one ledger row as non-null public fields, assigned once by the
 * constructor in alphabetical field order; a subclass supplies the views.
 */
package com.zenbeto.ngdes.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of R.layout.view_asset_trans_flow_records: one ledger row. parentLayout is the root.
 */
public abstract class ViewAssetTransFlowRecordsBinding extends ViewDataBinding {
  @NonNull
  public final TextView itemTransRecordsAmountTv;

  @NonNull
  public final TextView itemTransRecordsBalanceTv;

  @NonNull
  public final TextView itemTransRecordsCoinTypeTv;

  @NonNull
  public final TextView itemTransRecordsTimeTv;

  /**
   * This is a LinearLayout, unlike itemTransRecordsTypeTv next to it, so code that needs the type
   * text must use the Tv field.
   */
  @NonNull
  public final LinearLayout itemTransRecordsType;

  @NonNull
  public final TextView itemTransRecordsTypeTv;

  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final TextView textNumber;

  /**
   * Takes eight views in alphabetical field order after the base arguments: parentLayout is
   * seventh and textNumber last. A subclass that holds views by slot number must reorder them to
   * match this list.
   */
  protected ViewAssetTransFlowRecordsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView itemTransRecordsAmountTv, TextView itemTransRecordsBalanceTv,
      TextView itemTransRecordsCoinTypeTv, TextView itemTransRecordsTimeTv,
      LinearLayout itemTransRecordsType, TextView itemTransRecordsTypeTv, LinearLayout parentLayout,
      TextView textNumber) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemTransRecordsAmountTv = itemTransRecordsAmountTv;
    this.itemTransRecordsBalanceTv = itemTransRecordsBalanceTv;
    this.itemTransRecordsCoinTypeTv = itemTransRecordsCoinTypeTv;
    this.itemTransRecordsTimeTv = itemTransRecordsTimeTv;
    this.itemTransRecordsType = itemTransRecordsType;
    this.itemTransRecordsTypeTv = itemTransRecordsTypeTv;
    this.parentLayout = parentLayout;
    this.textNumber = textNumber;
  }
}
