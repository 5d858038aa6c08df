// Stand-in for the skin-support library, written for this project.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Unlike the library's view, setBackgroundResource is not overridden, so applySkin restores the
 * inflated background.
 */
public class SkinCompatScrollView extends ScrollView implements SkinCompatSupportable {
    private final SkinCompatHelper mHelper;

    public SkinCompatScrollView(Context context) {
        this(context, null);
    }

    public SkinCompatScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public SkinCompatScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHelper = new SkinCompatHelper(this, attrs, defStyleAttr);
    }

    @Override
    public void applySkin() {
        mHelper.applySkin();
    }
}
