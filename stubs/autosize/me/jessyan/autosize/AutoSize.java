// Stand-in for the AndroidAutoSize library, written for this project.
package me.jessyan.autosize;

import android.app.Activity;
import android.util.DisplayMetrics;

import me.jessyan.autosize.internal.CustomAdapt;
import me.jessyan.autosize.unit.Subunits;
import me.jessyan.autosize.unit.UnitsManager;

/**
 * Rescales the activity's and the application's display metrics so that design units span the screen's
 * width (or height): sizeInDp units for dp (density) and sp (scaledDensity), and the manifest's design
 * size (sizeInDp when it gives none) for the chosen subunit (xdpi), as the UnitsManager allows.
 * AutoSizeConfig calls this for each activity; the app may call it too.
 */
public final class AutoSize {
    private AutoSize() {
    }

    public static void autoConvertDensityOfCustomAdapt(Activity activity, CustomAdapt customAdapt) {
        autoConvertDensity(activity, customAdapt.getSizeInDp(), customAdapt.isBaseOnWidth());
    }

    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        float subunitsDesignSize = isBaseOnWidth ? config.getDesignWidthInDp() : config.getDesignHeightInDp();
        if (subunitsDesignSize <= 0) subunitsDesignSize = sizeInDp;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float screenSize = isBaseOnWidth ? dm.widthPixels : dm.heightPixels;
        float fontScale = activity.getResources().getConfiguration().fontScale;
        apply(dm, screenSize / sizeInDp, screenSize / subunitsDesignSize, fontScale);
        apply(activity.getApplication().getResources().getDisplayMetrics(), screenSize / sizeInDp,
                screenSize / subunitsDesignSize, fontScale);
    }

    private static void apply(DisplayMetrics dm, float ratio, float subunitRatio, float fontScale) {
        UnitsManager units = AutoSizeConfig.getInstance().getUnitsManager();
        if (units.isSupportDP()) {
            dm.density = ratio;
            dm.densityDpi = (int) (ratio * DisplayMetrics.DENSITY_DEFAULT);
        }
        if (units.isSupportSP()) {
            dm.scaledDensity = ratio * fontScale;
        }
        Subunits subunits = units.getSupportSubunits();
        if (subunits == Subunits.PT) {
            dm.xdpi = subunitRatio * 72f;
        } else if (subunits == Subunits.IN) {
            dm.xdpi = subunitRatio;
        } else if (subunits == Subunits.MM) {
            dm.xdpi = subunitRatio * 25.4f;
        }
    }
}
