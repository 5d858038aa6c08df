// Stand-in for the skin-support library, written for this project.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Unlike the library's view, setBackgroundResource is not overridden, so applySkin restores the
 * inflated background.
 */
public class SkinCompatEditText extends AppCompatEditText implements SkinCompatSupportable {
    private final SkinCompatHelper mHelper;

    public SkinCompatEditText(Context context) {
        this(context, null);
    }

    public SkinCompatEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public SkinCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHelper = new SkinCompatHelper(this, attrs, defStyleAttr);
    }

    @Override
    public void applySkin() {
        mHelper.applySkin();
    }
}
