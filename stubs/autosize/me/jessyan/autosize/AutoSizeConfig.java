// Stand-in for the AndroidAutoSize library, written for this project.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import me.jessyan.autosize.internal.CustomAdapt;
import me.jessyan.autosize.unit.UnitsManager;

/**
 * The library's settings. As the library does from its own start-up hook, it binds itself to the running
 * application (here the first time the app asks for its settings): it reads the design size the manifest
 * gives it (meta-data design_width_in_dp and design_height_in_dp) and adapts every activity as it is
 * created and started: a CustomAdapt activity with its own size, any other with the design width.
 */
public class AutoSizeConfig {
    private static final String KEY_DESIGN_WIDTH_IN_DP = "design_width_in_dp";
    private static final String KEY_DESIGN_HEIGHT_IN_DP = "design_height_in_dp";
    private static final AutoSizeConfig sInstance = new AutoSizeConfig();
    private final UnitsManager mUnitsManager = new UnitsManager();
    private Application mApplication;
    private int mDesignWidthInDp;
    private int mDesignHeightInDp;

    private final Application.ActivityLifecycleCallbacks mCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            adapt(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            adapt(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static AutoSizeConfig getInstance() {
        sInstance.bind();
        return sInstance;
    }

    public UnitsManager getUnitsManager() {
        return mUnitsManager;
    }

    /** The design width from the manifest, 0 when it gives none. */
    public int getDesignWidthInDp() {
        return mDesignWidthInDp;
    }

    /** The design height from the manifest, 0 when it gives none. */
    public int getDesignHeightInDp() {
        return mDesignHeightInDp;
    }

    private void adapt(Activity activity) {
        if (activity instanceof CustomAdapt) {
            AutoSize.autoConvertDensityOfCustomAdapt(activity, (CustomAdapt) activity);
        } else if (mDesignWidthInDp > 0) {
            AutoSize.autoConvertDensity(activity, mDesignWidthInDp, true);
        }
    }

    private synchronized void bind() {
        Application application = currentApplication();
        if (application == null || application == mApplication) return;
        mApplication = application;
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            mDesignWidthInDp = metaData == null ? 0 : metaData.getInt(KEY_DESIGN_WIDTH_IN_DP);
            mDesignHeightInDp = metaData == null ? 0 : metaData.getInt(KEY_DESIGN_HEIGHT_IN_DP);
        } catch (PackageManager.NameNotFoundException e) {
            mDesignWidthInDp = 0;
            mDesignHeightInDp = 0;
        }
        application.registerActivityLifecycleCallbacks(mCallbacks);
    }

    // The library finds the application this way too when its start-up hook has no context.
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
