/*
 * Concrete binding for the order-record filter dialog. A static table gives each view id a slot,
 * and the public constructor has ViewDataBinding fill a 13-slot array from the view tree. The
 * private constructor then passes the slots to the parent. The rebind hooks only clear a dirty
 * flag, since the binding holds no variables or expressions. Construction, invalidateAll,
 * hasPendingBindings and executeBindings all share mDirtyFlags under the instance lock.
 */
package com.zenbeto.ngdes.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenbeto.ngdes.R;

public class DialogFiatOrderRecordFilterBindingImpl extends DialogFiatOrderRecordFilterBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots are array indices for mapBindings, and slot 0 is kept for the root LinearLayout,
        // so the ids start at 1 and 12 ids need 13 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textViewDirectionAll, 1);
        sViewsWithIds.put(R.id.textViewDirectionBuy, 2);
        sViewsWithIds.put(R.id.textViewDirectionSell, 3);
        sViewsWithIds.put(R.id.textViewStateAll, 4);
        sViewsWithIds.put(R.id.textViewStateWaitingPay, 5);
        sViewsWithIds.put(R.id.textViewStateWaitingRelease, 6);
        sViewsWithIds.put(R.id.textViewStateDone, 7);
        sViewsWithIds.put(R.id.textViewStateCancelled, 8);
        sViewsWithIds.put(R.id.textViewStateAppealing, 9);
        sViewsWithIds.put(R.id.textViewStateTimeOut, 10);
        sViewsWithIds.put(R.id.buttonCancel, 11);
        sViewsWithIds.put(R.id.buttonConfirm, 12);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public DialogFiatOrderRecordFilterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the hierarchy under root and writes each view whose id is in
        // sViewsWithIds into that slot before the private constructor runs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private DialogFiatOrderRecordFilterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to its parameter type: R.id.buttonCancel maps to 11, so bindings[11]
        // becomes buttonCancel. A different element type at that id throws ClassCastException. The
        // 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[11]
            , (android.widget.Button) bindings[12]
            , (androidx.appcompat.widget.AppCompatCheckedTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatCheckedTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatCheckedTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatCheckedTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatCheckedTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatCheckedTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatCheckedTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatCheckedTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatCheckedTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatCheckedTextView) bindings[6]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's plain tag is cleared after mapping has read it, and setRootTag then records
        // this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Overrides the all-ones value that the field initializer wrote after the superclass
        // constructor returned, and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value counts as pending; 0x1 is the only bit used.
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executePendingBindings instead of binding now.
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
        // There are no variables, so nothing is stored and every id returns true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With nothing observed, false tells ViewDataBinding not to request a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the entire update, so hasPendingBindings stays false until
            // invalidateAll sets the bit again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
