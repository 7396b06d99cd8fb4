package co.evrato.fancompanion.ui.navigation.vote.evrato

enum class AuthenticationResult(val id: Int) {
    ConfigurationSuccess(1),
    ShowThanksForRegistration(2),
    Authorized(3),
    LoggedOut(4);

    companion object {

        fun byId(id: Int): AuthenticationResult? {
            for (result in values()) {
                if (result.id == id) {
                    return result
                }
            }

            return null
        }
    }
}
