/*
 * Builds the age-gate screen text by reading seven AppSetup strings and packing them into one
 * AgeGateDataModel for the dialog.
 */
package co.evrato.fancompanion.ui.agegate

import co.evrato.fancompanion.lvis.AppSetup
import co.evrato.fancompanion.model.AgeGateDataModel

class AgeGateRepository {
    /**
     * Each call reads AppSetup again, so nothing is cached in this class.
     */
    fun getAgeGateFromRepository(): AgeGateDataModel {
        val title =  AppSetup.getString("age_gate_title")
        val mainInfo = AppSetup.getString("age_gate_main_info")
        val acceptButtonText = AppSetup.getString("age_gate_accept_button")
        val donePopupButtonText = AppSetup.getString("age_gate_pop_done_btn")
        val birthdayDobLAbelText = AppSetup.getString("age_gate_dob_label")
        val editTextLabelText = AppSetup.getString("age_gate_edittext_label")
        val errorText = AppSetup.getString("age_gate_error_dob")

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
