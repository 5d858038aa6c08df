// Stand-in for the skin-support library, written for this project.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import skin.support.SkinCompatManager;
import skin.support.app.SkinLayoutInflater;

/** The AppCompat delegate, with the skin manager's inflaters asked first for each layout tag. */
public class SkinAppCompatDelegateImpl extends AppCompatDelegateImpl {
    // The delegate is held weakly too (the activity's window holds it), so the activity can be collected.
    private static final WeakHashMap<Activity, WeakReference<AppCompatDelegate>> sDelegates = new WeakHashMap<>();

    private SkinAppCompatDelegateImpl(Activity activity, AppCompatCallback callback) {
        super(activity, callback);
    }

    /** One delegate per activity for its whole life, like AppCompatActivity's own (kept after onDestroy). */
    public static AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        WeakReference<AppCompatDelegate> held = sDelegates.get(activity);
        AppCompatDelegate delegate = held == null ? null : held.get();
        if (delegate == null) {
            delegate = new SkinAppCompatDelegateImpl(activity, callback);
            sDelegates.put(activity, new WeakReference<>(delegate));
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
}
