package co.evrato.mercury.tools;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceTools {

    private DeviceTools() {
    }

    /**
     * Converts density-independent pixels to pixels with the system display density, so it needs
     * no context and can run in static initialisers.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static DisplayMetrics getDeviceMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int API19() {
        return Build.VERSION_CODES.KITKAT;
    }

    /**
     * Devices before Lollipop count as old.
     */
    public static boolean isOldDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
