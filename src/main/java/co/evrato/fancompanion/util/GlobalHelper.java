/*
 * Static helpers that size panels, menus and dialogs from display metrics and style dialog titles
 * with a gradient. isTablet reads a boolean resource, while fixDialogWidth relies on the
 * RMApplication.isTablet flag.
 */
package co.evrato.fancompanion.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import androidx.core.content.ContextCompat;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.mercury.tools.DeviceTools;

public class GlobalHelper {
    private GlobalHelper() {
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static int getTabletLeftPanelWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Multiplies before dividing in integer math: 1100 px wide gives 4400 / 11 = 400.
        return metrics.widthPixels * 4 / 11;
    }

    public static int getPhoneMoreMenuHeight(Activity activity, int menuItemCount) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A share of the screen height plus 30 dp per item. At 2200 px high with 3 items and 3 px
        // per dp, this gives 500 + 270 = 770.
        return (int) (metrics.heightPixels  / 4.4 + menuItemCount * DeviceTools.dpToPx(30));
    }

    public static void fixDialogWidth(final Context context, final Dialog dialog) {
        // Phones use 87% of the screen width, truncated: 1080 px gives 939.
        int width = RMApplication.isTablet ? context.getResources().getDimensionPixelSize(R.dimen.tablet_dialog_width) :
                (int) (DeviceTools.getDeviceMetrics(context).widthPixels * 0.87);

        // Changes only the width and keeps the window's current height attribute.
        dialog.getWindow().setLayout(width, dialog.getWindow().getAttributes().height);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (RMApplication.isTablet) {
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            // On tablets, moves the dialog horizontally by half the tab width.
            attributes.x += context.getResources().getDimensionPixelSize(R.dimen.tablet_tab_text_image_width) / 2;
            dialog.getWindow().setAttributes(attributes);
        }
    }

    public static void stylizeDialogTitle(Context context, TextView title) {
        int primary = ContextCompat.getColor(context, R.color.gradient_red_start);
        int accent = ContextCompat.getColor(context, R.color.gradient_red_end);

        ShaderUtils.applyGradientShader(title, primary, accent);
        title.setShadowLayer(18, 1, 1, accent);
    }
}
