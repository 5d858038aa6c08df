/*
 * Connects the home layout's views to the public fields of its parent class without binding any
 * data. The constructor finds the root and five id views through mapBindings, clears the root tag,
 * tags the root with this binding and queues a pass. Its single dirty bit, 0x1, is set by
 * invalidateAll and cleared by executeBindings, which writes nothing to the views.
 */
package com.zenbeto.ngdes.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenbeto.ngdes.R;

public class ViewHomeBindingImpl extends ViewHomeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps the ids of the five views the parent exposes to slots 1 to 5. Slot 0 is the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.textInstrumentId, 1);
        sViewsWithIds.put(R.id.textTurnOver, 2);
        sViewsWithIds.put(R.id.textLastPrice, 3);
        sViewsWithIds.put(R.id.textValuationPrice, 4);
        sViewsWithIds.put(R.id.textRangeRate, 5);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ViewHomeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root plus the five id views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ViewHomeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots reach the parent in its parameter order; for example, slot 3 is textLastPrice and
        // slot 5 is textRangeRate.
        super(bindingComponent, root, 0
            , (com.zenbeto.ngdes.views.TextViewTypeface) bindings[1]
            , (com.zenbeto.ngdes.views.TextViewTypeface) bindings[3]
            , (com.zenbeto.ngdes.views.TextViewTypeface) bindings[5]
            , (com.zenbeto.ngdes.views.TextViewTypeface) bindings[2]
            , (com.zenbeto.ngdes.views.TextViewTypeface) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag, and it marks that a pass is due.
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
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed (the count passed above is 0), so there is no field change to
        // react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no expressions, a pass only clears the flag, so hasPendingBindings then returns
            // false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
