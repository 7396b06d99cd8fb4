/*
 * Subscribes and unsubscribes this device's SNS endpoint to topics kept in settings storage,
 * choosing each topic's ARN by build type. Every single-topic call runs on its own new thread and
 * skips silently when the SNS client, the topic or either ARN is missing. Subscription ARNs
 * returned by SNS are kept in a stored set, which is the only way unsubscribe finds what to
 * cancel, so subscribe must have succeeded first. The set overloads and unsubscribeAll only fan
 * out to the single-topic calls, with no ordering between their threads.
 */
package co.evrato.fancompanion.services.fcm

import co.evrato.fancompanion.BuildConfig
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.ui.topics.model.Topic
import co.evrato.fancompanion.util.data.FcmSNSStorageRepository
import co.evrato.fancompanion.util.data.SettingsStorageRepository
import co.evrato.mercury.MLog
import co.evrato.mercury.push.FcmRegistrationIntentService

import com.amazonaws.services.sns.AmazonSNSClient
import com.amazonaws.services.sns.model.SubscribeRequest
import com.amazonaws.services.sns.model.UnsubscribeRequest

import kotlin.concurrent.thread

class FcmSNSManager(
        private val settingsDataStorage: SettingsStorageRepository,
        val fcmSNSDataStorage: FcmSNSStorageRepository) {

    private val TAG = FcmRegistrationIntentService::class.java.simpleName

    private fun getSnsClient(): AmazonSNSClient? = RMApplication.sAmazonSNSClient

    private fun findTopicById(id: String): Topic? = settingsDataStorage.getTopicById(id)

    /**
     * Get your SNS topic ARN
     */
    fun getSNSTopic(topic: Topic): String? =
            when {
                (BuildConfig.BUILD_TYPE.contentEquals("debug") ||
                        BuildConfig.BUILD_TYPE.contentEquals("dev")) -> {
                    // debug and dev share the dev ARN; any other build type gives null, which
                    // makes both subscribe and unsubscribe do nothing.
                    topic.arnDev
                }
                (BuildConfig.BUILD_TYPE.contentEquals("staging")) -> {
                    topic.arnStaging
                }
                (BuildConfig.BUILD_TYPE.contentEquals("release")) -> {
                    topic.arnProd
                }
                else -> null
            }

    /**
     * Subscribe to topic through SNS
     *
     * @param topicId: current topic id
     */
    fun subscribeTopicSNS(topicId: String) {
        // The SNS call blocks on the network, so it runs off the caller's thread; results are only
        // logged.
        thread {
            val topic = findTopicById(topicId)
            val snsClient = getSnsClient()

            if (snsClient != null && topic != null) {
                val arn = getSNSTopic(topic)
                val deviceEndpointArn = fcmSNSDataStorage.getStringFromStorage("endpoint_arn")

                // An empty endpoint ARN means no endpoint is stored for the device, so nothing is
                // sent.
                if (!arn.isNullOrEmpty() && deviceEndpointArn.isNotEmpty()) {
                    try {
                        val subscribeRequest = SubscribeRequest(arn, "application", deviceEndpointArn)
                        val subscribeResponse = snsClient.subscribe(subscribeRequest)
                        val subscriptionArn = subscribeResponse?.subscriptionArn

                        if (!subscriptionArn.isNullOrEmpty()) {
                            // Stored so unsubscribeTopicSNS can later match it to its topic.
                            fcmSNSDataStorage.addStringAsSetToStorage("topics_subscriptions", subscriptionArn)
                            MLog.d(TAG, "Subscribed to custom topic")
                        }
                    } catch (e: Exception) {
                        MLog.d(TAG, "SNS custom subscription error. Subscribe: $e")
                    }
                }
            }
        }
    }

    fun unsubscribeAll() {
        for (topic in settingsDataStorage.getTopics()) {
            // Covers every topic in settings, subscribed or not; topics with no stored
            // subscription are skipped inside each thread.
            unsubscribeTopicSNS(topic.id)
        }
    }

    /**
     * Unsubscribe from topic through SNS
     *
     * @param topicId: current topic id
     */
    fun unsubscribeTopicSNS(topicId: String) {
        thread {
            val topic = findTopicById(topicId)
            val snsClient = getSnsClient()

            if (snsClient != null && topic != null) {
                val topicArn = getSNSTopic(topic)

                if (topicArn != null && topicArn.isNotEmpty()) {
                    val subs = fcmSNSDataStorage.getStringSetFromStorage("topics_subscriptions")
                    // SNS subscription ARNs begin with their topic ARN and a ':', so the first
                    // stored entry with that prefix is taken as this topic's subscription.
                    val topicSubscription = subs.firstOrNull { it.startsWith("$topicArn:") }

                    if (topicSubscription != null) {
                        try {
                            snsClient.unsubscribe(UnsubscribeRequest(topicSubscription))

                            // The entry is removed only after SNS accepts the unsubscribe, so a
                            // failed call leaves it for the next attempt.
                            fcmSNSDataStorage.removeStringOfSetFromStorage("topics_subscriptions", topicSubscription)
                            MLog.d(TAG, "Unsubscribed from a custom topic")
                        } catch (e: Exception) {
                            MLog.d(TAG, "SNS custom subscription error. Unsubscribe: $e")
                        }
                    }
                }
            }
        }
    }

    fun subscribeTopicSNS(topicIds: Set<String>) {
        for (topicId in topicIds) {
            subscribeTopicSNS(topicId)
        }
    }

    fun unsubscribeTopicSNS(topicIds: Set<String>) {
        for (topicId in topicIds) {
            unsubscribeTopicSNS(topicId)
        }
    }
}
