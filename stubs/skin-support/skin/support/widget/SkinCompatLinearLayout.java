// Stand-in for the skin-support library, written for this project.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Unlike the library's view, setBackgroundResource is not overridden, so applySkin restores the
 * inflated background.
 */
public class SkinCompatLinearLayout extends LinearLayout implements SkinCompatSupportable {
    private final SkinCompatHelper mHelper;

    public SkinCompatLinearLayout(Context context) {
        this(context, null);
    }

    public SkinCompatLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCompatLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHelper = new SkinCompatHelper(this, attrs, defStyleAttr);
    }

    @Override
    public void applySkin() {
        mHelper.applySkin();
    }
}
