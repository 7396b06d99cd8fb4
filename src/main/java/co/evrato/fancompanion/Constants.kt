/*
 * Holds the shared string keys, plus one bundled asset file name, as compile-time constants, so
 * every place that stores or reads a value spells its key the same way.
 */
package co.evrato.fancompanion

object Constants {

    const val KEY_PROJECT_CONFIG_URL = "key_project_config_url"

    const val KEY_REGISTRATION_TICKET = "key_registration_ticket"

    /**
     * This is an alias, not a separate key: it resolves at compile time to the registration ticket
     * key's text, so both names read and write the same stored entry.
     */
    const val KEY_SIGNER_RESULT_ID = KEY_REGISTRATION_TICKET

    const val KEY_RESET_GRID = "key_reset_grid"

    const val KEY_SHOWN_TIPS = "key_shown_tips"

    const val KEY_NEED_TO_RESTART = "key_need_to_restart"

    const val KEY_LEADERBOARD_SCORE = "key_leaderboard_score"

    const val DEVICE_UUID = "device_uuid"

    const val BUILDER_SETTING_LIST_JSON_NAME = "builder_setting_list.json"

    const val KEY_ELEMENTS_WITH_POINTS = "key_elements_with_points"

    const val KEY_LIVE_MSG_WAS_SHOWN = "key_live_msg_was_shown"

    const val KEY_FCM_TOKEN = "key_fcm_token"

    const val KEY_MENU_SHOW_HIDDEN_ELEMENTS = "key_menu_show_hidden_elements"
}
