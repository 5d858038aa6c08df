// Stand-in for the skin-support library, written for this project.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** This stand-in has no skinnable CardView: CardView tags inflate as usual. */
public class SkinCardViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return null;
    }
}
