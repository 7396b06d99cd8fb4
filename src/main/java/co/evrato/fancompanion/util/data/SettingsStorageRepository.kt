/*
 * The bundled theme settings and their notification topics (SettingsDataStorage).
 */
package co.evrato.fancompanion.util.data

import co.evrato.fancompanion.ui.topics.model.SettingList
import co.evrato.fancompanion.ui.topics.model.Topic

interface SettingsStorageRepository {
    fun getSettings(): SettingList?
    fun getTopics(): List<Topic>
    fun getTopicById(topicId: String): Topic?
}
