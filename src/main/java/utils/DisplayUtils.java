/*
 * Static helpers for screen settings: one checks whether system settings may be written, and the
 * other hands the request for display metrics over to SignUtils.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import app.common.SignUtils;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * True when the app may change system settings such as the brightness mode.
     */
    public static boolean canWriteSettings(Activity activity) {
        // Before API 23, writing settings needed no runtime grant, so the answer is true; from M
        // on, Settings.System.canWrite reports whether the user allowed it.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return SignUtils.INSTANCE.getDisplayMetrics(context);
    }
}
