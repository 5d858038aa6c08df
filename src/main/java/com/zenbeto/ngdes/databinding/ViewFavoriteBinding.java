/*
 * A base binding type that exposes the five text views of a favourites row as final fields, each
 * set once by a subclass constructor from its mapped views. The constructor's parameter order
 * decides which view goes into which field, so subclasses must pass views in that order.
 */
package com.zenbeto.ngdes.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the five market text views of R.layout.view_favorite, one favourite per row.
 */
public abstract class ViewFavoriteBinding extends ViewDataBinding {
  @NonNull
  public final TextView textInstrumentId;

  @NonNull
  public final TextView textLastPrice;

  @NonNull
  public final TextView textRangeRate;

  @NonNull
  public final TextView textTurnOver;

  @NonNull
  public final TextView textValuationPrice;

  protected ViewFavoriteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView textInstrumentId, TextView textLastPrice, TextView textRangeRate,
      TextView textTurnOver, TextView textValuationPrice) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textInstrumentId = textInstrumentId;
    this.textLastPrice = textLastPrice;
    this.textRangeRate = textRangeRate;
    this.textTurnOver = textTurnOver;
    this.textValuationPrice = textValuationPrice;
  }
}
