/*
 * Concrete binding for the asset-account fragment. A static table gives 22 view ids slots 1 to 22,
 * and the public constructor has ViewDataBinding fill a 23-slot array from the view tree. The
 * private constructor casts each slot into the parent's fields. The root itself sits in slot 0 and
 * becomes the public rootView field, so there is no separate private root field. A dirty flag
 * under the instance lock tracks pending work, and executeBindings only clears it because there
 * are no variables.
 */
package com.zenbeto.ngdes.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenbeto.ngdes.R;

public class FragmentAssetAccountBindingImpl extends FragmentAssetAccountBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers start at 1 because mapBindings keeps index 0 for the root LinearLayout.
        sViewsWithIds.put(R.id.asset_account_title_tv, 1);
        sViewsWithIds.put(R.id.swipeRefreshLayout, 2);
        sViewsWithIds.put(R.id.scroller_layout, 3);
        sViewsWithIds.put(R.id.asset_account_topview, 4);
        sViewsWithIds.put(R.id.checkBoxShowAssetDetailsLayout, 5);
        sViewsWithIds.put(R.id.checkBoxShowAssetDetails, 6);
        sViewsWithIds.put(R.id.asset_coin_total_tv, 7);
        sViewsWithIds.put(R.id.asset_currency_total_tv, 8);
        sViewsWithIds.put(R.id.layoutCharge, 9);
        sViewsWithIds.put(R.id.imgCharge, 10);
        sViewsWithIds.put(R.id.layoutWithdraw, 11);
        sViewsWithIds.put(R.id.imgWithdraw, 12);
        sViewsWithIds.put(R.id.layoutChange, 13);
        sViewsWithIds.put(R.id.imgChange, 14);
        sViewsWithIds.put(R.id.layoutTransfer, 15);
        sViewsWithIds.put(R.id.imgTransfer, 16);
        sViewsWithIds.put(R.id.layoutExchange, 17);
        sViewsWithIds.put(R.id.asset_wallet_balance_profit_viewpage, 18);
        sViewsWithIds.put(R.id.asset_balance_profit_dot_layout, 19);
        sViewsWithIds.put(R.id.perpetual_tab_layout_layout, 20);
        sViewsWithIds.put(R.id.perpetual_tab_layout, 21);
        sViewsWithIds.put(R.id.perpetual_view_pager, 22);
    }

    public FragmentAssetAccountBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 slots cover index 0 for the root plus the highest mapped slot, 22.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private FragmentAssetAccountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to its parameter type: layoutExchange maps to 17, so bindings[17]
        // becomes layoutExchange, and bindings[0] becomes rootView. A different element type at an
        // id throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[19]
            , (com.zenbeto.ngdes.views.TextViewTypeface) bindings[7]
            , (com.zenbeto.ngdes.views.TextViewTypeface) bindings[8]
            , (androidx.viewpager.widget.ViewPager) bindings[18]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[11]
            , (com.google.android.material.tabs.TabLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[20]
            , (androidx.viewpager.widget.ViewPager) bindings[22]
            , (android.widget.LinearLayout) bindings[0]
            , (com.zenbeto.ngdes.views.PerpetualTradeScrollView) bindings[3]
            , (com.zenbeto.ngdes.views.MSwipeRefreshLayout) bindings[2]
            );
        // rootView is the mapped root, so its plain tag is cleared here before setRootTag records
        // this binding on the root view.
        this.rootView.setTag(null);
        setRootTag(root);
        // Turns the all-ones value left by the field initializer into 0x1 and schedules the first
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag; any nonzero value means work is pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads under the lock that executeBindings also holds while clearing the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // There are no variables, so nothing is stored and every id returns true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0, no observable can report a change, and false requests no
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags completes the update; no view is written.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
