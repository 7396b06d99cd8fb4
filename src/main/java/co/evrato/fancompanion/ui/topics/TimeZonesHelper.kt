/*
 * Decides, on each call, whether the device's UTC offset has moved into a different timezone topic
 * and, if it has, asks the user through a confirmation popup to swap subscriptions. checkTimezones
 * reads the timezone topics from settings storage, converts the current offset to whole hours, and
 * compares it with the last offset saved in timezone storage. The popup's click listener
 * unsubscribes the old topic, subscribes the new one and writes a restart flag to preferences.
 * Only one popup is kept in the popup field, and every path ends either by calling proceed
 * directly or by handing the listener to the popup.
 */
package co.evrato.fancompanion.ui.topics

import android.app.Activity
import android.view.View
import co.evrato.fancompanion.R
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.ui.topics.model.Topic
import co.evrato.fancompanion.ui.views.TimezoneConfirmationPopup
import co.evrato.fancompanion.util.data.SettingsStorageRepository
import co.evrato.fancompanion.util.data.TimezoneStorageRepository
import co.evrato.mercury.tools.PrefsTools
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TimeZonesHelper(
        private val settingsDataStorage: SettingsStorageRepository,
        private val subscriptionManager: TopicsSubscriptionManager,
        private val timezoneDataStorage: TimezoneStorageRepository
){
    /**
     * The popup now on screen, if any; it is dismissed before a new one replaces it, so at most
     * one is shown.
     */
    private var popup: TimezoneConfirmationPopup? = null

    /**
     *  Subscribes to the new timezone topic or unsubscribes from a previous topic if needed,
     *  but only if there is a change between the timezones.
     *  Will also show the confirmation popup if there is a new timezone topic, or if the old topic
     *  should be unsubscribed from.
     *  The listener will be notified of when completed, allowing the calling code to continue
     */
    fun checkTimezones(activity: Activity, checkCompletedListener: CheckCompletedListener){
        val timezoneTopics = getTimezoneTopics()

        // With no timezone topics in settings there is nothing to match, so the check ends without
        // touching the stored offset.
        if (timezoneTopics.isEmpty()) {
            checkCompletedListener.proceed()
            return
        }

        //the current offset in int, in format +-00
        val currentOffset = getCurrentUtcOffset()
        // The first timezone topic whose range holds the current hour offset, whether or not it is
        // subscribed; null when no range matches.
        val targetTopic = findTopicForOffset(timezoneTopics, currentOffset)

        //check special case when the app was installed for the first time
        val isFirstTime = timezoneDataStorage.isInitialStart()
        // On the first run no popup is shown: the initial start is recorded, the offset is stored
        // and the matching topic, if any, is subscribed silently.
        if(isFirstTime) {
            timezoneDataStorage.setInitialStart()

            //write the current offset value
            timezoneDataStorage.writeLastKnownOffset(currentOffset)
            //subscribe to any new topic, if it is not null
            if(targetTopic != null)
                subscriptionManager.subscribeOn(targetTopic.id)

            checkCompletedListener.proceed()
            return
        }

        //get the value of the offset as saved before
        val previousOffset = timezoneDataStorage.getLastKnownOffset()

        //check if not needed (same timezone, do nothing)
        if(currentOffset == previousOffset) {
            // The same offset as last time means the timezone has not changed, so nothing is
            // asked.
            checkCompletedListener.proceed()
            return
        }

        //find the subscribed topic for the previous offset
        val previousTopic = findTopicForOffset(
                filterTopicsByIds(timezoneTopics, subscriptionManager.getSubscriptionsList()),
                previousOffset
        )

        // The new offset is saved before the user answers, so whatever is chosen in the popup, the
        // next check at the same offset stops at the equality test above.
        timezoneDataStorage.writeLastKnownOffset(currentOffset)

        // Branches that hold only comments fall through to the popup below, which is skipped only
        // when there is nothing to change or both offsets map to the same topic. previousTopic is
        // searched only among subscribed timezone topics, so an old topic the user never
        // subscribed to counts as null.
        when {
            previousTopic == null && targetTopic == null -> {
                //no old topic to remove, no new topic to add
                checkCompletedListener.proceed()
                return
            }
            previousTopic == null && targetTopic != null -> {
                //show popup and ask to subscribe to the new topic
            }
            previousTopic != null && targetTopic == null -> {
                //show popup and ask if unsubscribe old one
            }
            previousTopic != null && targetTopic != null -> {
                // Example: moving from +1 to +2 with one topic spanning 0 to 3 gives the same id
                // for both, so the subscription already fits.
                if (previousTopic.id == targetTopic.id) {
                    //subscription hasn't changed
                    checkCompletedListener.proceed()
                    return
                }
            }
        }

        // The listener is passed on rather than called here, so proceeding is left to the popup.
        showConfirmationPopup(
            activity,
            checkCompletedListener,
            targetTopic,
            previousTopic
        )
    }

    /**
     * Will show confirmation popup, if it is not already on screen, or overwrite it, if another
     * one should be displayed
     * `currentTopic` will be subscribed to, (if is not null)
     * `previousTopic` will be unsubscribed from, (if is not null)
     */
    private fun showConfirmationPopup(
        activity: Activity,
        listener: CheckCompletedListener,
        currentTopic: Topic?,
        previousTopic: Topic?
    ) {

        // Dismissing first keeps a repeated check from stacking two popups.
        popup?.dismiss()
        val popupClickListener = object : View.OnClickListener {
            // Runs on the popup's click: the old topic is removed before the new one is added,
            // then the restart flag is written.
            override fun onClick(v: View?) {
                //unsubscribe from old one
                if(previousTopic != null)
                    subscriptionManager.unsubscribeFrom(previousTopic.id)
                //subscribe to new one
                if(currentTopic != null)
                    subscriptionManager.subscribeOn(currentTopic.id)

                markRestartNeeded()
            }
        }

        popup = TimezoneConfirmationPopup(
            activity,
            popupClickListener,
            listener,
            R.style.DialogTheme,
            RMApplication.isTablet
        )

        // Sets the dialog window's animation before showing it; a null window leaves it unset.
        popup?.window?.attributes?.windowAnimations = R.style.DialogAnimation
        popup?.show()
    }

    /**
     * Timezone topics whose id appears in the stored subscriptions, in settings order.
     */
    fun getSubscribedTimeZoneTopics() : List<Topic> {
        val subscriptions = subscriptionManager.getSubscriptionsList()

        return getTimezoneTopics().filter { topic ->
            subscriptions.any { it.contentEquals(topic.id) }
        }
    }

    private fun markRestartNeeded() {
        // Stored as the string "true" under key_need_to_restart, not as a boolean.
        PrefsTools.writeString("key_need_to_restart", java.lang.Boolean.TRUE.toString())
    }

    /**
     * Gets a value representing the offset from UTC to the local timezone, based on the default
     * Timezone of the system.
     */
    private fun getCurrentUtcOffset(): Int {
        val calendar = Calendar.getInstance()
        val now = calendar.time
        // Pattern "Z" formats the offset in RFC 822 form, such as "+0100" or "-0500".
        val sdf = SimpleDateFormat("Z", Locale.getDefault())
        val timezoneString = sdf.format(now)

        // Integer division keeps whole hours: "+0100" gives 100 then 1, "-0500" gives -5, and
        // "+0530" gives 5, dropping the minutes.
        return timezoneString.toInt() / 100
    }

    /**
     * Will return all topics, as list, that are their Ids present in the given list of `topicIds`
     */
    private fun filterTopicsByIds(topics: MutableList<Topic>, topicIds: List<String>): MutableList<Topic> {
        // Keeps topics whose id equals any id in topicIds, in topic order; an empty id list gives
        // an empty result.
        return topics.filter { topic ->
            topicIds.any { it.contentEquals(topic.id) }
        }.toMutableList()
    }

    /**
     * Will search for topic of type timezone, which has the offset, given as param, include in the interval
     * The interval may be increasing (from <= to) or decreasing (from > to)
     */
    private fun findTopicForOffset(timezoneTopics: MutableList<Topic>, offset: Int): Topic? {
        // Bounds are inclusive, and when ranges overlap the first topic in list order wins.
        // Example: a topic from -3 to 3 matches offset 2; a topic from 5 to -2 takes the second
        // branch and matches 0.
        return timezoneTopics.firstOrNull { oneTopic ->
            if (oneTopic.gmtOffsetFrom <= oneTopic.gmtOffsetTo) {
                oneTopic.gmtOffsetFrom <= offset && offset <= oneTopic.gmtOffsetTo
            } else {
                //is a decremental topic
                oneTopic.gmtOffsetFrom >= offset && offset >= oneTopic.gmtOffsetTo
            }
        }
    }

    private fun getTimezoneTopics() : MutableList<Topic> {
        return settingsDataStorage.getTopics()
            .filterTo(mutableListOf()) {
                // Only topics whose type is exactly topic_type_timezone are kept; other topics in
                // settings are ignored.
                it.type.contentEquals("topic_type_timezone")
            }
    }

    /**
     * Lets the caller resume once the check ends, either at once or through the popup.
     */
    interface CheckCompletedListener {
        fun proceed()
    }
}
