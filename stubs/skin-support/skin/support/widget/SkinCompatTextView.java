// Stand-in for the skin-support library, written for this project.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Unlike the library's view, setBackgroundResource is not overridden, so applySkin restores the
 * inflated background.
 */
public class SkinCompatTextView extends AppCompatTextView implements SkinCompatSupportable {
    private final SkinCompatHelper mHelper;

    public SkinCompatTextView(Context context) {
        this(context, null);
    }

    public SkinCompatTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SkinCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHelper = new SkinCompatHelper(this, attrs, defStyleAttr);
    }

    @Override
    public void applySkin() {
        mHelper.applySkin();
    }
}
