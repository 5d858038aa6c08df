/*
 * Fills a fiat order record row from an item. It writes a price label with the legal currency in
 * parentheses, a formatted turnover label, the merchant nickname and the order time, plus a fixed
 * quantity label. setItem and invalidateAll set bits in mDirtyFlags under the object lock and
 * request a rebind. executeBindings later swaps the flags to zero and writes only the views whose
 * bits were set. The constructor finds the views with mapBindings, clears their tags and queues a
 * full pass.
 */
package com.zenbeto.ngdes.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenbeto.ngdes.R;

public class ViewFiatOrderRecordBindingImpl extends ViewFiatOrderRecordBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps the id-only views to their array slots. Slots 0 to 5 are the root and the views
        // written by expressions.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.textViewDirection, 6);
        sViewsWithIds.put(2131363602, 7);
        sViewsWithIds.put(R.id.fiat_order_record_price, 8);
        sViewsWithIds.put(R.id.fiat_order_record_volume, 9);
        sViewsWithIds.put(R.id.fiat_order_record_turnover, 10);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;

    public ViewFiatOrderRecordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots: 0 to 5 for the tagged views, and 6 to 10 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ViewFiatOrderRecordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots follow the parent constructor's order: 8 is price, 10 turnover, 9 volume, 6
        // direction and 7 status.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        // Tags the root with this binding, so a later bind on the same view finds it.
        setRootTag(root);
        // Sets 0x2, so the first pass also writes the fixed quantity label.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Uses the full-refresh bit, the only bit that reaches the quantity label block in
                // executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id that routes to setItem. Other ids return false.
        if (2 == variableId) {
            setItem((com.zenbeto.ngdes.bean.FiatOrderDetailBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.zenbeto.ngdes.bean.FiatOrderDetailBean Item) {
        // Stores the item before flagging 0x1 and scheduling the rebind that reads it.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Swaps the flags under the lock, so a setItem arriving during the pass leaves its bit
            // for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemOrderTime = null;
        java.lang.String itemMerchantNickname = null;
        java.lang.String itemLegalCurrency = null;
        java.lang.String priceLabel = null;
        java.lang.String turnoverLabel = null;
        com.zenbeto.ngdes.bean.FiatOrderDetailBean Item = mItem;

        // Runs on either bit: 0x1 from setItem or 0x2 from invalidateAll.
        if ((dirtyFlags & 0x3L) != 0) {

                if (Item != null) {
                    // read Item.orderTime
                    itemOrderTime = Item.getOrderTime();
                    // read Item.merchantNickname
                    itemMerchantNickname = Item.getMerchantNickname();
                    // read Item.legalCurrency
                    itemLegalCurrency = Item.getLegalCurrency();
                }

                // Builds the price label in two steps: the label text, "(" and the currency here,
                // then ")" on the next assignment. For label text L and currency X, the result is
                // L(X).
                java.lang.String priceLabelPrefix = (mboundView1.getResources().getString(R.string.labelFiatPriceLabel)) + ("(") + (itemLegalCurrency);
                // Passes the currency as the single format argument of
                // labelFiatTradeTurnoverFormat, read through mboundView3's resources.
                turnoverLabel = mboundView3.getResources().getString(R.string.labelFiatTradeTurnoverFormat, itemLegalCurrency);
                priceLabel = priceLabelPrefix + (")");
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, priceLabel);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, turnoverLabel);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, itemMerchantNickname);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, itemOrderTime);
        }
        // Only the full-refresh bit reaches this block. After setItem alone the mask is 0x1, and
        // 0x1 & 0x2 is 0, so mboundView2 keeps its text.
        if ((dirtyFlags & 0x2L) != 0) {
            // Writes the labelNumber string followed by the literal (USDT), which does not depend
            // on the item.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, mboundView2.getResources().getString(R.string.labelNumber) + ("(USDT)"));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
