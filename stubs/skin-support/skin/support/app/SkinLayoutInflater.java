// Stand-in for the skin-support library, written for this project.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Creates a skinnable view for a layout tag name, or returns null to leave the tag to others. */
public interface SkinLayoutInflater {
    View createView(Context context, String name, AttributeSet attrs);
}
