/*
 * Relative paths for the standard and nonstandard user check requests.
 */
package co.evrato.fc.mid_core.network

object CoreEndpoints {

    const val API_CHECK_USER = "/v1/user/check"
    const val API_CHECK_USER_NON_STANDARD = "/v1/user/check/nonstandard"

}
