// Stand-in for the skin-support library, written for this project.
package skin.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the loaded skin's name ("" for the default skin) across starts. */
public class SkinPreference {
    private static final SkinPreference sInstance = new SkinPreference();
    private SharedPreferences mPref;

    public static void init(Context context) {
        sInstance.mPref = context.getApplicationContext().getSharedPreferences("skin_preference", Context.MODE_PRIVATE);
    }

    public static SkinPreference getInstance() {
        return sInstance;
    }

    public String getSkinName() {
        return mPref == null ? "" : mPref.getString("skin-name", "");
    }

    public void setSkinName(String skinName) {
        if (mPref != null) mPref.edit().putString("skin-name", skinName).apply();
    }
}
