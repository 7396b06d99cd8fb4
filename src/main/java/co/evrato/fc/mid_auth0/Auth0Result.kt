/*
 * Success outcomes Auth0SDK sends to its observer, each with a fixed numeric id.
 */
package co.evrato.fc.mid_auth0

enum class Auth0Result(val id: Int) {
    ConfigurationSuccess(1),
    ShowThanksForRegistration(2),
    Authorized(3),
    LoggedOut(4)
}
