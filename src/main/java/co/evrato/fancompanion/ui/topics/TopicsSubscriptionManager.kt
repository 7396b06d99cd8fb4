/*
 * Keeps the user's topic subscriptions as a string set under the topics_subscriptions key in
 * TopicsStorageRepository and mirrors each change to FcmSNSManager. Every change reads the set,
 * edits it, writes it back, then calls the SNS manager, so storage is updated before the remote
 * call. Callers can register a preference listener to hear about these writes.
 */
package co.evrato.fancompanion.ui.topics

import android.content.SharedPreferences
import co.evrato.fancompanion.services.fcm.FcmSNSManager
import co.evrato.fancompanion.util.data.TopicsStorageRepository

class TopicsSubscriptionManager(
    private val repository: TopicsStorageRepository,
    private val snsManager: FcmSNSManager
) {

    fun getSubscriptionsList(): List<String> {
        return repository.getStringSetFromStorage("topics_subscriptions").toList()
    }

    /**
     * Lets callers be told when stored preferences change, such as after a subscribe or
     * unsubscribe.
     */
    fun setListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        repository.setListener(listener)
    }

    fun subscribeOn(topicId: String) {
        val subscriptions = repository.getStringSetFromStorage("topics_subscriptions")
        // Adding an id already in the set leaves the set unchanged, but the SNS subscribe call is
        // still made.
        subscriptions.add(topicId)
        repository.writeStringSetToStorage("topics_subscriptions", subscriptions)
        snsManager.subscribeTopicSNS(topicId)
    }

    fun unsubscribeFrom(topicId: String) {
        val subscriptions = repository.getStringSetFromStorage("topics_subscriptions")
        // Removing an id that is not stored leaves the set unchanged, but the SNS unsubscribe call
        // is still made.
        subscriptions.remove(topicId)
        repository.writeStringSetToStorage("topics_subscriptions", subscriptions)
        snsManager.unsubscribeTopicSNS(topicId)
    }

    fun subscribeOn(topicIds: List<String>) {
        val subscriptions = repository.getStringSetFromStorage("topics_subscriptions")
        subscriptions.addAll(topicIds)
        repository.writeStringSetToStorage("topics_subscriptions", subscriptions)

        snsManager.subscribeTopicSNS(subscriptions)
    }

    fun unsubscribeFrom(topicIds: List<String>) {
        val subscriptions = repository.getStringSetFromStorage("topics_subscriptions")
        subscriptions.removeAll(topicIds)
        repository.writeStringSetToStorage("topics_subscriptions", subscriptions)

        snsManager.unsubscribeTopicSNS(topicIds.toSet())
    }

    /**
     * Writes an empty set under the key rather than editing the stored one, then drops every SNS
     * subscription.
     */
    fun clearSubscriptions() {
        val emptySet = emptySet<String>()
        repository.writeStringSetToStorage("topics_subscriptions", emptySet)
        snsManager.unsubscribeAll()
    }
}
