/*
 * Checks whether Google Play services can be used on the device. It returns true only when the
 * availability check reports SUCCESS.
 */
package co.evrato.mercury.tools;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesTools {

    public static boolean isPlayServicesInstalled(final Activity activity) {

        final GoogleApiAvailability googlePlayServices = GoogleApiAvailability.getInstance();
        final int statusCode = googlePlayServices.isGooglePlayServicesAvailable(activity);
        if (statusCode != ConnectionResult.SUCCESS) {
            // For a problem the user can fix, the library's error dialog is posted to the UI
            // thread and false is returned without waiting for it. Other errors are only logged.
            if (googlePlayServices.isUserResolvableError(statusCode)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Dialog errorDialog = googlePlayServices.getErrorDialog(activity, statusCode, 9000);
                        errorDialog.show();
                    }
                });
                return false;
            } else {
                Log.e(DeviceTools.class.getSimpleName(), "isPlayServicesInstalled this device is not supported");
                return false;
            }
        }
        return true;
    }

}
