/*
 * Integer codes delivered through CoreSDKCallback.onFailure; API codes mirror HTTP statuses, while
 * UNKNOWN and the 1000-range values are raised on the device.
 */
package co.evrato.fc.mid_core

object CoreError {

    //Errors from the API
    const val TOKEN_EXPIRED = 408
    const val USER_DOESNT_EXIST = 404
    const val EMAIL_NOT_CONFIRMED = 403
    const val TOO_MANY_REGISTRATION_ATTEMPTS = 429
    const val TOKEN_INVALID = 401
    const val INVALID_USER_ID = 400
    const val INTERNAL_SERVER_ERROR = 500

    //Local errors
    const val UNKNOWN = -1
    const val APP_SIGNATURE_PARSING = 1001
    const val ENMASSE_SESSION_SIGNING_ERROR = 1002
}
