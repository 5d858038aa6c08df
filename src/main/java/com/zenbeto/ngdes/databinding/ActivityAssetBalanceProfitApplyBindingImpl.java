/*
 * Concrete binding for activity_asset_balance_profit_apply. A static table gives each bound view
 * id a slot from 1 to 21, and mapBindings fills a 22-slot array with the root LinearLayout in slot
 * 0. The private constructor casts each slot to its view type and passes it to the base
 * constructor. One dirty flag tracks whether a rebind is pending. With no variables or observed
 * fields, the binding work comes down to clearing that flag.
 */
package com.zenbeto.ngdes.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenbeto.ngdes.R;

public class ActivityAssetBalanceProfitApplyBindingImpl extends ActivityAssetBalanceProfitApplyBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot indexes are the contract with the constructor below. For example, slot 5 is cast to
        // EditText and becomes assetBalanceProfitAmountEt, and slot 1 becomes the RelativeLayout
        // layoutParent.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_parent, 1);
        sViewsWithIds.put(R.id.balance_profit_type_title_tv, 2);
        sViewsWithIds.put(R.id.balance_profit_amount_tv, 3);
        sViewsWithIds.put(R.id.layout_trade_by_money, 4);
        sViewsWithIds.put(R.id.asset_balance_profit_amount_et, 5);
        sViewsWithIds.put(R.id.balance_profit_all_tv, 6);
        sViewsWithIds.put(R.id.balance_profit_apply_available_tv, 7);
        sViewsWithIds.put(R.id.balance_profit_rate_title_tv, 8);
        sViewsWithIds.put(R.id.balance_profit_rate_year_tv, 9);
        sViewsWithIds.put(R.id.balance_profit_redemption_limit_tv, 10);
        sViewsWithIds.put(R.id.balance_profit_apply_time_tv, 11);
        sViewsWithIds.put(R.id.balance_profit_apply_time_type_tv, 12);
        sViewsWithIds.put(R.id.balance_profit_process_layout, 13);
        sViewsWithIds.put(R.id.balance_profit_interest_time_tv, 14);
        sViewsWithIds.put(R.id.balance_profit_interest_time_type_tv, 15);
        sViewsWithIds.put(R.id.balance_profit_done_layout, 16);
        sViewsWithIds.put(R.id.balance_profit_earn_time_tv, 17);
        sViewsWithIds.put(R.id.balance_profit_earn_time_type_tv, 18);
        sViewsWithIds.put(2131362656, 19);
        sViewsWithIds.put(R.id.balance_profit_earn_expect_day_tv, 20);
        sViewsWithIds.put(2131362057, 21);
    }
    @NonNull
    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ActivityAssetBalanceProfitApplyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 22 is slot 0 for the root plus the 21 slots in the table. A smaller size would
        // push indexes out of range in the constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ActivityAssetBalanceProfitApplyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields. Arguments follow the base constructor's
        // order, not slot order: slot 21 goes in as the Button buttonApply, and slot 19 as
        // layoutApplyProfit.
        super(bindingComponent, root, 0
            , (EditText) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[3]
            , (TextView) bindings[7]
            , (TextView) bindings[11]
            , (TextView) bindings[12]
            , (LinearLayout) bindings[16]
            , (TextView) bindings[20]
            , (TextView) bindings[17]
            , (TextView) bindings[18]
            , (TextView) bindings[14]
            , (TextView) bindings[15]
            , (LinearLayout) bindings[13]
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[2]
            , (Button) bindings[21]
            , (LinearLayout) bindings[19]
            , (RelativeLayout) bindings[1]
            , (LinearLayout) bindings[4]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the dirty flag and requests a rebind so the first pass runs. Until executeBindings
        // clears the flag, hasPendingBindings returns true.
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
        // Reports every variable id as set while storing nothing, since this binding keeps no
        // variable state.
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
            mDirtyFlags = 0;
        }
    }

}
