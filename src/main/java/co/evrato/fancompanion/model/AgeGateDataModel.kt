/*
 * The texts of the age-gate screen, read from the app settings by AgeGateRepository.
 */
package co.evrato.fancompanion.model

data class AgeGateDataModel(
        val title: String,
        val mainInfo: String,
        val acceptButtonText: String,
        val donePopupButtonText: String,
        val birthdayDobLAbelText: String,
        val editTextLabelText: String,
        val errorText: String
)
