// Stand-in for the skin-support library, written for this project.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.widget.SkinCompatEditText;
import skin.support.widget.SkinCompatLinearLayout;
import skin.support.widget.SkinCompatRelativeLayout;
import skin.support.widget.SkinCompatScrollView;
import skin.support.widget.SkinCompatTextView;

public class SkinAppCompatViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        // Only five tags map here; any other tag, such as Button or ImageView, returns null,
        // whereas the library skins those too.
        switch (name) {
            case "TextView":
                return new SkinCompatTextView(context, attrs);
            case "EditText":
                return new SkinCompatEditText(context, attrs);
            case "LinearLayout":
                return new SkinCompatLinearLayout(context, attrs);
            case "RelativeLayout":
                return new SkinCompatRelativeLayout(context, attrs);
            case "ScrollView":
                return new SkinCompatScrollView(context, attrs);
            default:
                return null;
        }
    }
}
