/*
 * Lists the tutorial steps in page order, each pairing two text keys with a drawable. Titles and
 * subtitles are looked up through AppSettings each time they are read, not stored.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.whittle.tutorial

import co.evrato.fancompanion.R
import co.evrato.fancompanion.lvis.AppSettings

enum class WhittlePollTutorialSteps(private val titleKey: String, private val subtitleKey: String, val imageResId: Int) {
    ONE(
        "tectonic_whittle_poll_tutorial_step_one_title",
        "tectonic_whittle_poll_tutorial_step_one_subtitle",
        R.drawable.theme_tectonic_whittle_poll_tutorial_one_image),

    TWO(
        "tectonic_whittle_poll_tutorial_step_two_title",
        "tectonic_whittle_poll_tutorial_step_two_subtitle",
        R.drawable.theme_tectonic_whittle_poll_tutorial_two_image),

    THREE(
        "tectonic_whittle_poll_tutorial_step_three_title",
        "tectonic_whittle_poll_tutorial_step_three_subtitle",
        R.drawable.theme_tectonic_whittle_poll_tutorial_three_image);

    /**
     * Nothing is cached: each access calls AppSettings again, so a page gets whatever string the key
     * maps to at the moment it is built.
     */
    val title: String
        get() {
            return AppSettings.getString(titleKey)
        }

    val subtitle: String
        get() {
            return AppSettings.getString(subtitleKey)
        }
}
