/*
 * Writes an order's nickname, the nickname's first character and its completed count into three
 * text views of the fiat order layout. The constructor collects the views through mapBindings,
 * clears their tags and calls invalidateAll, so a first pass is always queued. setOrder and
 * invalidateAll record the change in mDirtyFlags under the object lock and request a rebind.
 * executeBindings later takes and zeroes those flags under the same lock. If either bit was set,
 * it reads the order and writes all three texts.
 */
package com.zenbeto.ngdes.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenbeto.ngdes.R;

public class ViewFiatOrderBindingImpl extends ViewFiatOrderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps views that have an id but no binding expression to their slot in the bindings
        // array. Slots 1 to 3 hold the expression views, and slot 0 holds the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.textViewRate, 4);
        sViewsWithIds.put(R.id.textViewVolume, 5);
        sViewsWithIds.put(R.id.textViewFiatLimit, 6);
        sViewsWithIds.put(2131363586, 7);
        sViewsWithIds.put(R.id.imageViewBankCard, 8);
        sViewsWithIds.put(R.id.imageViewAlipay, 9);
        sViewsWithIds.put(R.id.imageViewWechat, 10);
        sViewsWithIds.put(R.id.buttonTrade, 11);
    }
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;

    public ViewFiatOrderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots: 0 to 3 for the root and the tagged views, and 4 to 11 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ViewFiatOrderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observed fields because the order is a plain variable. Each slot goes to the
        // matching public field; for example, slot 11 becomes buttonTrade and slot 0 becomes
        // rootView.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[11]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.LinearLayout) bindings[0]
            , (com.zenbeto.ngdes.views.TextViewTypeface) bindings[6]
            , (com.zenbeto.ngdes.views.TextViewTypeface) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (com.zenbeto.ngdes.views.TextViewTypeface) bindings[5]
            );
        this.mboundView1 = (android.widget.TextView) bindings[1];
        // Clears the tag that let mapBindings locate this view in the tree.
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.rootView.setTag(null);
        // Tags the root with this binding, so a later bind on the same view finds it.
        setRootTag(root);
        // Queues the first pass even if setOrder is never called. With no order, the three texts
        // are set from null values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because executeBindings handles 0x2 and 0x1 the same
                // way, so the full refresh already covers a pending order bit.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // There are no child bindings to check, so pending only means the dirty mask is
            // nonzero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 3 is the id that routes to setOrder. Any other id returns false, so the caller can tell
        // the variable was not accepted.
        if (3 == variableId) {
            setOrder((com.zenbeto.ngdes.bean.EntrustmentInfoBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOrder(@Nullable com.zenbeto.ngdes.bean.EntrustmentInfoBean Order) {
        // Stores the order before setting the bit, so the pass that reads mOrder sees this value.
        // notifyPropertyChanged then signals listeners on the same id that setVariable uses.
        this.mOrder = Order;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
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
            // Takes and zeroes the flags in one locked step. A setOrder arriving during the pass
            // therefore sets a fresh bit and gets its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String orderCompleCount = null;
        java.lang.String orderNickNameSubstring01 = null;
        java.lang.String orderNickName = null;
        com.zenbeto.ngdes.bean.EntrustmentInfoBean Order = mOrder;

        // 0x3 covers the order bit and the full-refresh bit. After setOrder alone the mask is 0x1,
        // and 0x1 & 0x3 is nonzero, so the order is read again.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null order, all three strings stay null.
                if (Order != null) {
                    // read Order.compleCount
                    orderCompleCount = Order.getCompleCount();
                    // read Order.nickName
                    orderNickName = Order.getNickName();
                }

                // An empty nickname is skipped, since substring(0, 1) throws
                // StringIndexOutOfBoundsException on "". For example, "abc" gives "a".
                if (orderNickName != null && !orderNickName.isEmpty()) {
                    // read Order.nickName.substring(0, 1)
                    orderNickNameSubstring01 = orderNickName.substring(0, 1);
                }
        }
        // Uses the same mask as above, so the views are written only when the values have just
        // been recomputed.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, orderNickNameSubstring01);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, orderNickName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, orderCompleCount);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): order
        flag 1 (0x2L): null
    flag mapping end*/
}
