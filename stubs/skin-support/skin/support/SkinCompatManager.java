// Stand-in for the skin-support library, written for this project.
package skin.support;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import skin.support.app.SkinLayoutInflater;
import skin.support.utils.SkinPreference;
import skin.support.widget.SkinCompatSupportable;

/**
 * Built-in skins only: with skin "night" loaded, a resource "x" is replaced by the app's "x_night"
 * where one exists. Skinnable views register themselves and are re-skinned on every change. The
 * status bar and window background are left to the app.
 */
public class SkinCompatManager {
    public interface SkinLoaderListener {
        void onSuccess();

        void onFailed(String errMsg);
    }

    private static SkinCompatManager sInstance;
    private final List<SkinLayoutInflater> mInflaters = new ArrayList<>();
    private final WeakHashMap<SkinCompatSupportable, Boolean> mObservers = new WeakHashMap<>();
    private String mSuffix;

    public static synchronized SkinCompatManager getInstance() {
        if (sInstance == null) {
            sInstance = new SkinCompatManager();
        }
        return sInstance;
    }

    public static SkinCompatManager withoutActivity(Application application) {
        SkinPreference.init(application);
        return getInstance();
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        mInflaters.add(inflater);
        return this;
    }

    public List<SkinLayoutInflater> getInflaters() {
        return mInflaters;
    }

    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        return this;
    }

    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        return this;
    }

    /** Loads the skin saved by the last change, if any. */
    public void loadSkin() {
        String name = SkinPreference.getInstance().getSkinName();
        if (!name.isEmpty()) {
            loadSkin(name, null, 1);
        }
    }

    /** Only strategy 1 (skins built into the app as suffixed resources) is supported. */
    public void loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        if (strategy != 1) {
            if (listener != null) listener.onFailed("unsupported strategy " + strategy);
            return;
        }
        apply(skinName);
        if (listener != null) listener.onSuccess();
    }

    public void restoreDefaultTheme() {
        apply("");
    }

    private void apply(String skinName) {
        SkinPreference.getInstance().setSkinName(skinName);
        mSuffix = skinName.isEmpty() ? null : "_" + skinName;
        for (SkinCompatSupportable view : new ArrayList<>(mObservers.keySet())) {
            view.applySkin();
        }
    }

    public boolean isSkinned() {
        return mSuffix != null;
    }

    public void addObserver(SkinCompatSupportable view) {
        mObservers.put(view, Boolean.TRUE);
    }

    /** The id of the skin's version of resId in the app's package, or resId when there is none. */
    public int getTargetResId(Context context, int resId) {
        if (mSuffix == null || resId == 0) return resId;
        Resources res = context.getResources();
        try {
            int id = res.getIdentifier(res.getResourceEntryName(resId) + mSuffix,
                    res.getResourceTypeName(resId), context.getPackageName());
            return id != 0 ? id : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }
}
