/*
 * Groups string constants for vote types and, in a nested object, provider types. Both groups have
 * a NONE constant with the value "none".
 */
package co.evrato.fancompanion.ui.navigation.vote

object VotingTypes {

    const val MID = "m-id"
    const val TWILIO = "twilio"
    const val RECAPTCHA = "recaptcha"
    const val TECTONIC = "tectonic"

    const val NONE = "none"

    object ProviderType {
        const val NONE = "none"
        const val CORE = "core"
        const val TV2 = "tv2"
        const val AUTH0 = "auth0"
    }

}
