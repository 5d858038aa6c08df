// Stand-in for the skin-support library, written for this project.
package skin.support.widget;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import skin.support.SkinCompatManager;

/** Remembers the colour resources a view was inflated with and applies the current skin's version. */
final class SkinCompatHelper {
    // Sorted by attribute id, as obtainStyledAttributes requires.
    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.background};
    private final View mView;
    /**
     * Only text colour, hint colour and background are tracked, unlike the library's text helper,
     * which also re-skins compound drawables.
     */
    private int mTextColorResId;
    private int mHintColorResId;
    private int mBackgroundResId;

    SkinCompatHelper(View view, AttributeSet attrs, int defStyleAttr) {
        mView = view;
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        if (view instanceof TextView) {
            mTextColorResId = a.getResourceId(0, 0);
            mHintColorResId = a.getResourceId(1, 0);
        }
        mBackgroundResId = a.getResourceId(2, 0);
        a.recycle();
        SkinCompatManager manager = SkinCompatManager.getInstance();
        manager.addObserver((SkinCompatSupportable) view);
        if (manager.isSkinned()) applySkin();
    }

    void applySkin() {
        SkinCompatManager manager = SkinCompatManager.getInstance();
        if (mTextColorResId != 0) {
            int id = manager.getTargetResId(mView.getContext(), mTextColorResId);
            ((TextView) mView).setTextColor(ContextCompat.getColorStateList(mView.getContext(), id));
        }
        if (mHintColorResId != 0) {
            int id = manager.getTargetResId(mView.getContext(), mHintColorResId);
            ((TextView) mView).setHintTextColor(ContextCompat.getColorStateList(mView.getContext(), id));
        }
        if (mBackgroundResId != 0) {
            mView.setBackgroundResource(manager.getTargetResId(mView.getContext(), mBackgroundResId));
        }
    }
}
