/*
 * Reports, for a given activity, whether both the camera permission and the external-storage write
 * permission are currently granted. It only reads the permission state and never requests
 * anything.
 */
package co.evrato.mercury.selfie;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;

public class PermissionsDelegate {
    private final Activity activity;

    /**
     * The activity is the context for every permission check made here.
     */
    PermissionsDelegate(Activity activity) {
        this.activity = activity;
    }

    //Возвращает true если оба разрешения выданы, в противном случае - false.
    boolean hasRequiredPermissions() {
        boolean cameraPermissionGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean storagePermissionGranted = hasStoragePermission();

        return cameraPermissionGranted && storagePermissionGranted;
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
