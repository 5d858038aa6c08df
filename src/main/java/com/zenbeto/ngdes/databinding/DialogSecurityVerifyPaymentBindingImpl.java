/*
 * Concrete binding for the payment verification dialog. A static table gives six view ids slots 1
 * to 6, and the public constructor has ViewDataBinding fill a 7-slot array whose slot 0 is the
 * root LinearLayout. The private constructor casts the slots into the parent's fields. A dirty
 * flag guarded by the instance lock is set by invalidateAll and cleared by executeBindings,
 * because there are no variables to bind.
 */
package com.zenbeto.ngdes.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenbeto.ngdes.R;

public class DialogSecurityVerifyPaymentBindingImpl extends DialogSecurityVerifyPaymentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots number from 1 because mapBindings keeps index 0 for the root.
        sViewsWithIds.put(R.id.security_cancel_tv, 1);
        sViewsWithIds.put(R.id.security_password_et, 2);
        sViewsWithIds.put(R.id.verify_password_display_ll, 3);
        sViewsWithIds.put(R.id.verify_password_display_cb, 4);
        sViewsWithIds.put(R.id.verify_forget_password_tv, 5);
        sViewsWithIds.put(R.id.security_confirm_bt, 6);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public DialogSecurityVerifyPaymentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count of 7 must exceed the highest slot in sViewsWithIds, here 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private DialogSecurityVerifyPaymentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts each slot to its parameter type: security_confirm_bt maps to 6, so bindings[6]
        // becomes securityConfirmBt.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.Button) bindings[6]
            , (android.widget.EditText) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's plain tag after mapping, and setRootTag then stores this binding on
        // the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flag with 0x1 and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 is used; any nonzero value counts as pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads under the same lock that executeBindings uses to reset the flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // There are no variables, so every id returns true without storing anything.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The update consists only of clearing the flags.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
