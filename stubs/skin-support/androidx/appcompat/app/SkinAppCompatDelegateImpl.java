// Stand-in for the skin-support library, written for this project.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.WeakHashMap;

import skin.support.SkinCompatManager;
import skin.support.app.SkinLayoutInflater;

/** The AppCompat delegate, with the skin manager's inflaters asked first for each layout tag. */
public class SkinAppCompatDelegateImpl extends AppCompatDelegateImpl {
    private static final WeakHashMap<Activity, AppCompatDelegate> sDelegates = new WeakHashMap<>();
    private final Activity mActivity;

    private SkinAppCompatDelegateImpl(Activity activity, AppCompatCallback callback) {
        super(activity, callback);
        mActivity = activity;
    }

    /** One delegate per activity, like AppCompatActivity's own. */
    public static AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        AppCompatDelegate delegate = sDelegates.get(activity);
        if (delegate == null) {
            delegate = new SkinAppCompatDelegateImpl(activity, callback);
            sDelegates.put(activity, delegate);
        }
        return delegate;
    }

    @Override
    public View createView(View parent, String name, Context context, AttributeSet attrs) {
        for (SkinLayoutInflater inflater : SkinCompatManager.getInstance().getInflaters()) {
            View view = inflater.createView(context, name, attrs);
            if (view != null) return view;
        }
        return super.createView(parent, name, context, attrs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sDelegates.remove(mActivity);
    }
}
