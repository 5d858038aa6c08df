// Stand-in for the AndroidAutoSize library, written for this project.
package me.jessyan.autosize;

import android.app.Activity;
import android.util.DisplayMetrics;

import me.jessyan.autosize.internal.CustomAdapt;
import me.jessyan.autosize.unit.Subunits;
import me.jessyan.autosize.unit.UnitsManager;

/**
 * Rescales the display metrics so that sizeInDp design units span the screen's width (or height):
 * density for dp, scaledDensity for sp and xdpi for the chosen subunit, as the UnitsManager allows.
 * Only the calls made here adapt; nothing adapts activities on its own.
 */
public final class AutoSize {
    private AutoSize() {
    }

    public static void autoConvertDensityOfCustomAdapt(Activity activity, CustomAdapt customAdapt) {
        autoConvertDensity(activity, customAdapt.getSizeInDp(), customAdapt.isBaseOnWidth());
    }

    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float ratio = (isBaseOnWidth ? dm.widthPixels : dm.heightPixels) / sizeInDp;
        apply(dm, ratio, activity.getResources().getConfiguration().fontScale);
        apply(activity.getApplication().getResources().getDisplayMetrics(), ratio,
                activity.getResources().getConfiguration().fontScale);
    }

    private static void apply(DisplayMetrics dm, float ratio, float fontScale) {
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
            dm.xdpi = ratio * 72f;
        } else if (subunits == Subunits.IN) {
            dm.xdpi = ratio;
        } else if (subunits == Subunits.MM) {
            dm.xdpi = ratio * 25.4f;
        }
    }
}
