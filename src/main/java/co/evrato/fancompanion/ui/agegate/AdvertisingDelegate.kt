/*
 * Wraps the persisted age-gate flags and the remote age-gate switch: the storage repository holds
 * whether the gate was passed and whether the user is of legal age, while AppSettings supplies
 * whether the feature is on.
 */
package co.evrato.fancompanion.ui.agegate

import co.evrato.fancompanion.lvis.AppSettings
import co.evrato.fancompanion.util.data.DataStorageRepository

class AdvertisingDelegate(private val repository: DataStorageRepository) {

    fun isAgeGateChecked(): Boolean =
        repository.getBooleanFromStorage(IS_AGE_GATE_CHECKED)

    fun isAgeGateFeatureEnabled(): Boolean =
        AppSettings.getBoolean("age_gate_enabled")

    fun isUserLegalAge(): Boolean =
        repository.getBooleanFromStorage(AGE_GATE_VERIFIED)

    fun saveIsUserLegalAge(isLegalAgeGate: Boolean) {
        repository.writeBooleanToStorage(AGE_GATE_VERIFIED, isLegalAgeGate)
    }

    fun setIsAgeGatePassed() {
        repository.writeBooleanToStorage(IS_AGE_GATE_CHECKED, true)
    }
}
