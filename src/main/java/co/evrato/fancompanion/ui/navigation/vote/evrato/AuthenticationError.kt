/*
 * Lists authentication failures, each with a numeric id and a description string. byId turns the
 * integer id from an SDK failure callback back into an entry. Ids run from 1 to 18. Several
 * entries share one description string, so the description alone cannot tell entries apart.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato

enum class AuthenticationError(val id :Int, val description :String) {

    RegistrationLogin(1, "text_vote_error_login_or_registration"),
    RegistrationTokenRetrieval(2, "text_vote_error_token_retrieval"),
    RegistrationTokenSaving(3, "text_vote_error_token_saving"),
    RegistrationTokenParsing(4, "text_vote_error_token_parsing"),

    SignerTokenInvalid(5, "text_vote_error_token_invalid"),
    SignerTokenExpired(6, "text_vote_error_token_expired"),
    SignerEmailNotConfirmed(7, "text_vote_error_email_not_confirmed"),
    SignerTooManyRegistrationAttempts(8, "text_vote_error_too_many_registration_attempts"),
    SignerInvalidUserId(9, "text_vote_error_invalid_user_id"),
    SignerUserDoesntExist(10, "text_vote_error_user_does_not_exist"),
    /**
     * SignerInternal and SignerUnknown have different ids but the same description.
     */
    SignerInternal(11, "text_vote_error_signature_retrieval"),
    SignerUnknown(12, "text_vote_error_signature_retrieval"),

    AppEmailNotConfirmed(13, "text_vote_error_email_not_confirmed"), // used the same error as SignerEmailNotConfirmed
    AppEmailValidation(14, "text_vote_error_email_validation"),
    AppSignatureParsing(15, "text_vote_error_signature_parsing"),
    EnmasseSessionSigningError(16, "text_vote_error_session_signing"),
    AppEventSubscription(17, "text_vote_error_event_subscription"),
    AppLogOut(18, "text_vote_error_logout");


    /**
     * Every entry returns this same title, so alerts differ only by their description.
     */
    val title: String
        get() = "text_vote_error_alert_title"

    companion object {

        /**
         * This is a linear scan over all entries. An id outside 1 to 18, such as 0 or 19, returns
         * null, and the caller then drops the failure.
         */
        fun byId(id: Int): AuthenticationError? {
            for (error in values()) {
                if (error.id == id) {
                    return error
                }
            }

            return null
        }
    }

}
