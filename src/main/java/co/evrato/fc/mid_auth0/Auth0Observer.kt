/*
 * Receives each Auth0SDK outcome as either a success result or an error.
 */
package co.evrato.fc.mid_auth0

interface Auth0Observer {
    fun onSuccess(result: Auth0Result)
    fun onFailure(error: Auth0Error)
}
