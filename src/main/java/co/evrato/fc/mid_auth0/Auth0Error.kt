/*
 * Lists every failure Auth0SDK can report to its observer, each with a fixed id from 1 to 19; the
 * Signer entries plus AppSignatureParsing and EnmasseSessionSigningError are chosen from CoreSDK
 * status codes.
 */
package co.evrato.fc.mid_auth0

enum class Auth0Error(val id: Int) {
    RegistrationLogin(1),
    RegistrationTokenRetrieval(2),
    RegistrationTokenSaving(3),
    RegistrationTokenParsing(4),
    SignerTokenInvalid(5),
    SignerTokenExpired(6),
    SignerEmailNotConfirmed(7),
    SignerTooManyRegistrationAttempts(8),
    SignerInvalidUserId(9),
    SignerUserDoesntExist(10),
    SignerInternal(11),
    SignerUnknown(12),
    AppEmailNotConfirmed(13),
    AppEmailValidation(14),
    AppSignatureParsing(15),
    EnmasseSessionSigningError(16),
    AppEventSubscription(17),
    AppLogOut(18),
    ConfigurationFailed(19)
}
