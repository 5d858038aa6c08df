/*
 * Binds R.layout.activity_asset_balance_profit_records_detail to eighteen views found by id, with
 * no variables. The public constructor collects the views with mapBindings, and the private one
 * hands them to the superclass and tags the root. After that, the dirty flag only records whether
 * executeBindings has run, since there is nothing to write into the views.
 */
package com.zenbeto.ngdes.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenbeto.ngdes.R;

public class ActivityAssetBalanceProfitRecordsDetailBindingImpl extends ActivityAssetBalanceProfitRecordsDetailBinding {

    /**
     * No included layouts are mapped, so mapBindings finds views only through sViewsWithIds.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 1 to 18 go to views found by id; slot 0 is left for the root LinearLayout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.balance_profit_amount_title_tv, 1);
        sViewsWithIds.put(R.id.balance_profit_type_layout, 2);
        sViewsWithIds.put(R.id.balance_profit_type_tv, 3);
        sViewsWithIds.put(R.id.balance_profit_coin_layout, 4);
        sViewsWithIds.put(R.id.balance_profit_coin_tv, 5);
        sViewsWithIds.put(R.id.balance_profit_amount_layout, 6);
        sViewsWithIds.put(R.id.balance_profit_amount_tv, 7);
        sViewsWithIds.put(R.id.balance_profit_state_layout, 8);
        sViewsWithIds.put(R.id.balance_profit_state_tv, 9);
        sViewsWithIds.put(R.id.balance_profit_time_layout, 10);
        sViewsWithIds.put(R.id.balance_profit_time_tv, 11);
        sViewsWithIds.put(R.id.balance_profit_interest_layout, 12);
        sViewsWithIds.put(R.id.balance_profit_interest_income_layout, 13);
        sViewsWithIds.put(R.id.balance_profit_interest_earn_tv, 14);
        sViewsWithIds.put(R.id.balance_profit_interest_total_layout, 15);
        sViewsWithIds.put(R.id.balance_profit_interest_total_tv, 16);
        sViewsWithIds.put(R.id.balance_profit_interest_rate_layout, 17);
        sViewsWithIds.put(R.id.balance_profit_interest_rate_tv, 18);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityAssetBalanceProfitRecordsDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is the slot count: the root plus the eighteen ids above. Any slot number in
        // sViewsWithIds must stay below this count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActivityAssetBalanceProfitRecordsDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the superclass parameter order, not slot order: slot 6, the amount
        // layout, comes first, and slot 1, the amount title, comes second. Each cast must match
        // the type of the view in that slot, or construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[14]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag on the root that getDataBinder matched against before building this
        // binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // mDirtyFlags starts as all ones from its initializer and becomes 0x1 here, so
        // hasPendingBindings returns true until executeBindings first runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
        // The layout declares no variables, so any id is accepted, nothing is stored and no rebind
        // is requested.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no variables there is nothing to write, so clearing the flags is the whole
            // binding pass; afterwards hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
