/*
 * Builds the age-gate screen text by reading seven AppSettings strings and packing them into one
 * AgeGateDataModel for the dialog.
 */
package co.evrato.fancompanion.ui.agegate

import co.evrato.fancompanion.lvis.AppSettings
import co.evrato.fancompanion.model.AgeGateDataModel

class AgeGateRepository {
    /**
     * Each call reads AppSettings again, so nothing is cached in this class.
     */
    fun getAgeGateFromRepository(): AgeGateDataModel {
        val title =  AppSettings.getString("age_gate_title")
        val mainInfo = AppSettings.getString("age_gate_main_info")
        val acceptButtonText = AppSettings.getString("age_gate_accept_button")
        val donePopupButtonText = AppSettings.getString("age_gate_pop_done_btn")
        val birthdayDobLAbelText = AppSettings.getString("age_gate_dob_label")
        val editTextLabelText = AppSettings.getString("age_gate_edittext_label")
        val errorText = AppSettings.getString("age_gate_error_dob")

        // Named arguments keep each setup key tied to its model field.
        return AgeGateDataModel(
                title = title,
                mainInfo = mainInfo,
                acceptButtonText = acceptButtonText,
                donePopupButtonText = donePopupButtonText,
                birthdayDobLAbelText = birthdayDobLAbelText,
                editTextLabelText = editTextLabelText,
                errorText = errorText
        )
    }

}
