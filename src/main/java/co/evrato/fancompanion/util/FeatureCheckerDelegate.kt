/*
 * Answers feature checks: whether the device has any camera, and running an action only when a
 * boolean resource read through the repository is true.
 */
package co.evrato.fancompanion.util

import android.content.pm.PackageManager
import android.content.pm.PackageManager.FEATURE_CAMERA_ANY
import co.evrato.fancompanion.util.data.DataStorageRepository

class FeatureCheckerDelegate(private val repository: DataStorageRepository, private val packageManager: PackageManager) {

    fun isDeviceSupportedAnyCamera() =
        packageManager.hasSystemFeature(FEATURE_CAMERA_ANY)

    fun isFeatureEnabledInResource(resourceId: Int, action: () -> Unit) {
        if (repository.getBooleanFromAndroidResource(resourceId))
            action()
    }

}
