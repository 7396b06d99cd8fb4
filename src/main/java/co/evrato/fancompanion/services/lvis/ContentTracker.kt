/*
 * Records a user's reactions to, and views of, event elements, and keeps a short-lived per-event
 * cache of the reaction totals fetched from the content tracker server. Every network call runs on
 * one background executor, so requests run one at a time in the order they were submitted.
 * Reactions and views are saved in preferences before the request is sent, which lets getReaction
 * and isViewed answer at once without the network. Reaction totals reach callers in two ways: by
 * reading the cache through getReactionsResults, which also queues a refresh, or through
 * cacheObserver, which is notified after each refresh stores new results.
 */
package co.evrato.fancompanion.services.lvis

import android.text.TextUtils
import co.evrato.fancompanion.lvis.AppSettings
import co.evrato.fancompanion.util.EncodeHelper
import co.evrato.mercury.MLog
import co.evrato.mercury.tools.HttpTools
import co.evrato.mercury.tools.PrefsTools
import co.evrato.mercury.tools.StringTools
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Observer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.json.JSONObject
import uk.co.evrato.enmasse.core.Enmasse
import uk.co.evrato.lvis.core.LViS
import uk.co.evrato.lvis.model.Event
import uk.co.evrato.lvis.model.elements.base.Element

/**
 * Class responsible of sending content tracker metrics to the server.
 */
object ContentTracker {
    /**
     * A single worker thread runs every task in order, so a queued refresh sees the cache entry
     * that an earlier refresh stored and can return early.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Maps an event id to the reactions last fetched for that event. Each refresh replaces the
     * whole entry rather than merging into it.
     */
    private val CACHE: MutableMap<String, CacheEntry> = ConcurrentHashMap()

    /**
     * Value for the cache timeout. Can be setup by config file if needed
     */
    private var UPDATE_REACTIONS_FREQUENCY_SECONDS = 30

    /**
     * Cache invalidation callback.
     */
    @JvmField
    var cacheObserver: Observer? = null

    /**
     * Maximum number of element ids sent in one query. A value of zero or less turns off batching,
     * and every element goes into a single request.
     */
    private var CONTENT_TRACKER_ELEMENT_LIMIT = 20

    /**
     * Refreshes the reactions from the server. The call is async and the server response is received
     * in the cacheObserver.update() call.
     * @param event  the event from which to refresh the reactions
     */
    fun refreshReactions(event: Event) {
        // Queuing is cheap because the task itself returns early while the event's cache entry is
        // younger than the refresh window.
        executor.execute(CacheRefreshTask(event))
    }

    /**
     * Returns the cached server reactions, or null if not present. A cache refresh is triggered on every call,
     * which only queries the server when the cache has timed out.
     * @param event  the event from which to return the reactions
     * @param element the element for which to return the reactions
     */
    @JvmStatic
    fun getReactionsResults(event: Event, element: Element): JSONObject? {
        // The refresh only runs later on the executor, so this call returns the cache as it was
        // before the refresh. The first call for an event therefore gives null, and the data comes
        // later through cacheObserver.
        refreshReactions(event)
        return if (CACHE.containsKey(event.id)) {
            val entry = CACHE[event.id]
            // Gives null when the element had no entry in the last response.
            entry!!.value[element.id]
        } else null
    }

    /**
     * Sends to the content tracker server a reaction for a given element.
     * @param eventId the event uuid
     * @param elementId the element uuid
     * @param reactionSetIndex the choosen reaction set.
     * @param newReactionIndex the index of the choosen reaction into the reaction set.
     * @param oldReactionIndex used when removing a reaction enters the value of the previous reaction,
     * otherwise use -1.
     */
    @JvmStatic
    fun sendReaction(eventId: String, elementId: String, reactionSetIndex: Int, newReactionIndex: Int, oldReactionIndex: Int) {
        executor.execute {
            try {
                // Cache the answer
                var jsonArray: String? = PrefsTools.readString("key_reacted_elements")
                val obj = if (TextUtils.isEmpty(jsonArray)) {
                    JSONObject()
                } else {
                    JSONObject(jsonArray)
                }
                // When a reaction is removed, newReactionIndex is -1. Storing -1 reads back
                // through getReaction the same as having no reaction.
                obj.put(elementId, newReactionIndex)
                // The local record is written before the request is sent, so it holds even when
                // the post later fails.
                PrefsTools.writeString("key_reacted_elements", obj.toString())

                // Send to the server
                val baseUrl = ContentTracker.baseUrl
                val mutation = buildReactionMutation(reactionSetIndex, eventId, elementId, newReactionIndex, oldReactionIndex)
                jsonArray = HttpTools.httpPost(baseUrl, mutation)
                if (DEBUG) {
                    MLog.d(TAG, "reaction url=$baseUrl params=$mutation result=$jsonArray")
                }
            } catch (e: Exception) {
                // A failure is only logged, and the caller is never told about it.
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns, in a synchronous way, the locally stored reaction for a given element, or -1 if there is none.
     */
    @JvmStatic
    fun getReaction(elementId: String): Int {
        try {
            // Retrieve from cache
            val jsonStr = PrefsTools.readString("key_reacted_elements")
            // An empty preference means nothing has been recorded yet. Any parse error falls
            // through to the -1 result below.
            val obj = if (TextUtils.isEmpty(jsonStr)) JSONObject() else JSONObject(jsonStr)
            if (obj.has(elementId)) {
                return obj.getInt(elementId)
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
        return -1
    }

    /**
     * Sends to the content tracker server an indication that the given element has been seen.
     * @param eventId the event uuid
     * @param elementId the element uuid
     */
    @JvmStatic
    fun view(eventId: String, elementId: String) {
        executor.execute {
            try {
                // Cache the answer
                val elements = PrefsTools.readSet("key_viewed_elements")
                elements.add(elementId)
                PrefsTools.writeSet("key_viewed_elements", elements)

                // Send to the server
                val baseUrl = ContentTracker.baseUrl
                val mutation = buildViewMutation(eventId, elementId)
                val jsonArray = HttpTools.httpPost(baseUrl, mutation)
                if (DEBUG) {
                    MLog.d(TAG, "view  url=$baseUrl params=$mutation result=$jsonArray")
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns, in a synchronous way, if the given element has been seen by the user.
     * @param elementId the element uuid
     */
    @JvmStatic
    fun isViewed(elementId: String?): Boolean {
        // Reads preferences on the caller's thread. A null id is checked against the set as it is.
        val elements = PrefsTools.readSet("key_viewed_elements")
        return elements.contains(elementId)
    }

    /**
     * Reads the config file and stores the values used.
     */
    @JvmStatic
    fun init() {
        try {
            val freq = AppSettings.getString("update_reactions_frequency")
            // If this value is missing or not a number, valueOf throws. The element limit below is
            // then never read, and both settings keep their current values.
            UPDATE_REACTIONS_FREQUENCY_SECONDS = Integer.valueOf(freq)
            CONTENT_TRACKER_ELEMENT_LIMIT = Integer.valueOf(AppSettings.getString("content_tracker_element_limit"))
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    /**
     * Asynchronously fetches the user reactions from the server.
     * @param eventId the event uuid
     * @param elementId the element uuid
     * @param observer callback when the server returns the data.
     */
    @JvmStatic
    fun fetchReactions(eventId: String?, elementId: String?, observer: Observer) {
        executor.execute {
            try {
                val lvis = LViS.getInstance()
                // Asks for a single element, whose id is quoted as one value rather than as a
                // list.
                var query = "{getElements(projectId:" + StringTools.wrapWithSingleQuotes(lvis.projectUuid) +
                    ", eventId:" + StringTools.wrapWithSingleQuotes(eventId) +
                    ", elementsIds:" + StringTools.wrapWithSingleQuotes(elementId) + ") {reactions}}"
                var url = baseUrl
                query = EncodeHelper.applyPercentEncoding(query)
                url += "?query=$query"
                val strResult = HttpTools.httpGet(url)
                val json = JSONObject(strResult.toString())
                val data = json.getJSONObject("data")
                val getElements = data.getJSONArray("getElements")
                // Only the first entry of getElements is passed on. An empty array throws, and in
                // that case the observer is never called.
                val reactions = getElements.getJSONObject(0) // Only request one element reactions
                if (DEBUG) {
                    MLog.d(TAG, "fetchReactions url=$url result=$reactions")
                }
                // The observer runs on the executor thread, not the caller's.
                observer.update(null, reactions)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }
    }

    /**
     * Refresh the reactions cache of the event.
     */
    private class CacheRefreshTask(val event: Event) : Runnable {
        override fun run() {
            try {
                // Limiting the cache calls
                if (CACHE.containsKey(event.id)) {
                    val now = System.currentTimeMillis()
                    val entry = CACHE[event.id]
                    // The setting is in seconds and is compared in milliseconds. With the default
                    // 30, an entry younger than 30000 ms stops the refresh.
                    if ((now - entry!!.timestamp) < UPDATE_REACTIONS_FREQUENCY_SECONDS * 1000) {
                        return
                    }
                }

                // The number of elements per query is limited. We may need to make several calls here.
                var requestTimes = 1
                val elements = event.history
                if (elements.size > CONTENT_TRACKER_ELEMENT_LIMIT && CONTENT_TRACKER_ELEMENT_LIMIT > 0) {
                    // For example, 45 history elements with a limit of 20 give ceil(45 / 20) = 3
                    // requests.
                    requestTimes = Math.ceil(elements.size.toDouble() / CONTENT_TRACKER_ELEMENT_LIMIT).toInt()
                }

                // Configure only once the calls parameters
                val lvis = LViS.getInstance()
                val projectId = StringTools.wrapWithSingleQuotes(lvis.projectUuid)
                val eventId = StringTools.wrapWithSingleQuotes(event.id)
                val cacheMap: MutableMap<String, JSONObject> = HashMap()
                var index = 0
                for (i in 0 until requestTimes) {
                    // The batch is full when count reaches limit - 1, because count starts at 0.
                    // With a limit of 20, that is 20 ids per batch.
                    val max = CONTENT_TRACKER_ELEMENT_LIMIT - 1

                    // Prepare the elementsIds param
                    val elementsIds = StringBuilder()
                    var count = 0
                    while (index < elements.size) {
                        val element = elements[index]
                        elementsIds.append(StringTools.wrapWithSingleQuotes(element.id))
                        // The loop stops with index still pointing at the last id it appended,
                        // whether the batch filled up or the list ran out. That is why the check
                        // below can use index < size, and why index is only advanced after the
                        // call.
                        if (count == max || index == elements.size - 1) {
                            break
                        }
                        if (index < elements.size - 1) {
                            // Adds the separator only between ids, so the list never ends with a
                            // comma.
                            elementsIds.append(",")
                        }
                        count++
                        index++
                    }

                    // Only call when there are elements left to request
                    if (index < elements.size) {
                        // Do the call
                        var query = "{getElements(projectId:" + projectId +
                            ", eventId:$eventId, elementsIds:[$elementsIds]" +
                            ", limit:$CONTENT_TRACKER_ELEMENT_LIMIT" +
                            ", sortBy:reversePublishedAt) {elementId, reactions}}"
                        var url = baseUrl
                        query = EncodeHelper.applyPercentEncoding(query)
                        url += "?query=$query"
                        // Tracing 45 elements with a limit of 20: the batches cover indexes 0–19,
                        // 20–39 and 40–44. After each call index becomes 20, 40 and then 45. With
                        // an empty history no call is made, and an empty map is cached.
                        val result = HttpTools.httpGet(url)
                        val json = JSONObject(result.toString())
                        val getElements = json.getJSONObject("data").getJSONArray("getElements")
                        val len = getElements.length()
                        for (i2 in 0 until len) {
                            val item = getElements.getJSONObject(i2)
                            val id = item.getString("elementId")
                            val reactions = item.getJSONObject("reactions")
                            // Responses are keyed by the elementId each item returns, not by their
                            // position in the batch.
                            cacheMap[id] = reactions
                        }
                        if (DEBUG) {
                            MLog.d(TAG, "fetchReactions url=$url result=$result")
                        }
                        index++
                    }
                }
                // The cache is stored only after every batch has succeeded. An exception part way
                // through leaves the old entry in place and does not notify the observer.
                CACHE[event.id] = CacheEntry(System.currentTimeMillis(), cacheMap)
                if (cacheObserver != null) {
                    // The observer gets the event's history elements, not the fetched reactions.
                    // The reactions are then read through getReactionsResults.
                    cacheObserver!!.update(null, elements)
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }
    }

    /**
     * timestamp is the wall-clock time in milliseconds when the entry was fetched. value maps
     * element ids to their reactions objects.
     */
    class CacheEntry(var timestamp: Long, var value: Map<String, JSONObject>)

    /**
     * Request and response logging is only emitted when this flag is true.
     */
    val DEBUG = false
    val TAG = "ContentTracker"

    private fun wrapMutation(input: String): String {
        // Puts the mutation text inside a JSON body of the form {"query":"mutation{...}"}, which
        // is sent as the POST payload.
        return "{\"query\":\"mutation{$input}\"}"
    }

    private fun buildReactionMutation(reactionSetIndex: Int, eventId: String?, elementId: String?, newReactionIndex: Int, oldReactionIndex: Int): String {
        // Reaction indexes point into the chosen reaction set, and each is sent as that reaction's
        // name. An index of -1 leaves its field out of the mutation.
        val reactions = AppSettings.getReactionSets()[reactionSetIndex]
        val userId = Enmasse.getInstance().sessionId
        val projectUuid = LViS.getInstance().projectUuid
        return wrapMutation(
            "updateElementReactions(" +
                "userId:" + StringTools.wrapWithQuotes(userId) +
                ",projectId:" + StringTools.wrapWithQuotes(projectUuid) +
                ",eventId:" + StringTools.wrapWithQuotes(eventId) +
                ",elementId:" + StringTools.wrapWithQuotes(elementId) +
                (if (newReactionIndex != -1) ",newReaction:" + StringTools.wrapWithQuotes(reactions[newReactionIndex].name) else "") +
                (if (oldReactionIndex != -1) ",oldReaction:" + StringTools.wrapWithQuotes(reactions[oldReactionIndex].name) else "") +
                ")"
        )
    }

    /**
     * A view mutation has no user id, unlike the reaction mutation.
     */
    private fun buildViewMutation(eventId: String?, elementId: String?): String {
        val projectUuid = LViS.getInstance().projectUuid
        return wrapMutation(
            "updateElementViews(" +
                "projectId:" + StringTools.wrapWithQuotes(projectUuid) +
                ",eventId:" + StringTools.wrapWithQuotes(eventId) +
                ",elementId:" + StringTools.wrapWithQuotes(elementId) +
                ")"
        )
    }

    @JvmStatic
    val baseUrl: String
        get() {
            try {
                val lvis = LViS.getInstance()
                val data = lvis.assets.getAsJsonArray("content-tracker")
                // The URL is the "data" string of the first entry in the project's content-tracker
                // asset array.
                val contentTracker = data[0].asJsonObject
                return contentTracker["data"].asString
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
            // If the asset is missing or has the wrong shape, every caller builds its request from
            // an empty string.
            return ""
        }
}
