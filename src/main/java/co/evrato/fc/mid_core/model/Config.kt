/*
 * Describes configuration as a list of strategies, each naming a type and its providers, plus one
 * flat block of display settings. Provider entries carry a type string and a settings object with
 * a single frontend flag. Settings holds only strings, so colours, sizes, paddings and texts stay
 * unparsed and any conversion falls to whoever reads them.
 */
package co.evrato.fc.mid_core.model

class Config(
    val strategies : List<Strategy>,
    val settings : Settings
) {

    /**
     * A strategy groups providers under a type string; the list may be empty, and nothing here
     * checks for duplicate types.
     */
    class Strategy(
        val type : String,
        val providers : List<Provider>
    )

    class Provider(
        val type : String,
        val settings : ProviderSettings
    )

    /**
     * Only the enableFrontend switch is kept per provider.
     */
    class ProviderSettings(
        val enableFrontend : Boolean
    )

    /**
     * Field names are prefixed by section (general, styles, registration, login,
     * passwordRecoverySend), and every field is required and non-null.
     */
    class Settings(
        val general_logoUrl: String,
        val general_termsData: String,
        val styles_fontFamily: String,
        val styles_fontSize: String,
        val styles_fontWeight: String,
        val styles_textColor: String,
        val styles_textSelectionColor: String,
        val styles_linkColor: String,
        val styles_linkHoverColor: String,
        val styles_labelColor: String,
        val styles_successColor: String,
        val styles_dangerColor: String,
        val styles_inputPadding: String,
        val styles_inputTextColor: String,
        val styles_inputPlaceholderColor: String,
        val styles_inputBorder: String,
        val styles_inputBorderRadius: String,
        val styles_inputShadow: String,
        val styles_inputBackground: String,
        val styles_buttonPadding: String,
        val styles_buttonTextColor: String,
        val styles_buttonBorder: String,
        val styles_buttonBorderRadius: String,
        val styles_buttonShadow: String,
        val styles_buttonBackground: String,
        val styles_headerPadding: String,
        val styles_bodyBackground: String,
        val styles_contentPadding: String,
        val styles_contentBackground: String,
        val registration_titleText: String,
        val registration_descriptionText: String,
        val registration_submitText: String,
        val registration_submitButtonText: String,
        val registration_loginLinkText: String,
        val login_titleText: String,
        val login_descriptionText: String,
        val login_submitButtonText: String,
        val login_registrationLinkText: String,
        val login_forgottenPasswordLinkText: String,
        val passwordRecoverySend_titleText: String,
        val passwordRecoverySend_descriptionText: String,
        val passwordRecoverySend_submitButtonText: String,
        val passwordRecoverySend_loginLinkTex: String
    )

}
