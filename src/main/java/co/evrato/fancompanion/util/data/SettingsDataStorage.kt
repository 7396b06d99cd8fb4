/*
 * Parses the bundled builder_setting_list.json asset into a SettingList with Gson, reopening and
 * reparsing it on every call, including calls from getTopics and getTopicById.
 */
package co.evrato.fancompanion.util.data

import android.content.res.AssetManager
import co.evrato.fancompanion.ui.topics.model.SettingList
import co.evrato.fancompanion.ui.topics.model.Topic
import co.evrato.mercury.tools.GsonTools
import co.evrato.mercury.tools.StreamTools

class SettingsDataStorage(private val assets: AssetManager) : SettingsStorageRepository {
    override fun getSettings(): SettingList? {
        var result: String? = null

        try {
            result = StreamTools.readTextStream(assets.open("builder_setting_list.json"))
        } catch (e: Exception) {
            // A missing or unreadable asset is only logged, so getSettings returns null and
            // getTopics returns an empty list.
            e.printStackTrace()
        }
        return result?.let {
            GsonTools.getGson().fromJson(result, SettingList::class.java)
        }
    }

    override fun getTopics(): List<Topic> = getSettings()?.topics ?: emptyList()

    override fun getTopicById(topicId: String): Topic? =
        getSettings()?.topics?.firstOrNull { it.id!!.contentEquals(topicId) }
}
