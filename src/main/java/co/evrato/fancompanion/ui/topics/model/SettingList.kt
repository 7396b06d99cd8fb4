/*
 * Gson wrapper that reads the theme's topic list into Topic objects.
 */
package co.evrato.fancompanion.ui.topics.model

import com.google.gson.annotations.SerializedName

data class SettingList(
        @SerializedName("theme_settings_topics_setting_list") val topics: List<Topic>
)
