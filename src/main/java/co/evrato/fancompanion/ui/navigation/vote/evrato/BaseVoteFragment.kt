/*
 * A base fragment that shows or hides a vote, depending on trigger elements in an event and the
 * vote element's state. checkRunningVoteTriggerElement looks for a trigger whose time window
 * contains the server time. It reports ACTIVE or NOT_ACTIVE to a listener, and it watches the
 * running trigger for state changes. onTriggerStateChanged turns those reports into calls to
 * updateVoteState or hideVote. Those calls land on the abstract showVoteOpen and showVoteClosed
 * methods that subclasses provide. Whether a vote is already on screen is decided by the fragment
 * currently placed in the container view.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato

import androidx.fragment.app.Fragment

import co.evrato.fancompanion.R
import co.evrato.fancompanion.react.ui.vote.VoteFragment
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteHelper
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteLogger
import co.evrato.fancompanion.ui.topics.TopicsHelper

import uk.co.evrato.enmasse.core.Enmasse
import uk.co.evrato.lvis.model.Event
import uk.co.evrato.lvis.model.elements.Data
import uk.co.evrato.lvis.model.elements.FlexiPoll

abstract class BaseVoteFragment : Fragment() {

    companion object {
        private val logTag = BaseVoteFragment::class.java.simpleName
    }

    // The trigger whose state is watched: only the latest scan's, and none once the view is gone.
    private var watchedTrigger: Data? = null

    abstract fun showVoteClosed()

    abstract fun getTopicsHelper(): TopicsHelper

    abstract fun showVoteOpen(event: Event, element: FlexiPoll)

    fun updateVoteState(event: Event, element: FlexiPoll?) {
        // A missing vote element and a stopped vote element are treated the same way: the vote is
        // closed.
        if (element == null || element.isStopped) {
            // hide vote
            showVoteClosed()
        } else {
            // showVoteOpen is skipped while a VoteFragment already fills the container, so
            // repeated ACTIVE reports do not re-show an open vote.
            if (showingFragment !is VoteFragment) {
                showVoteOpen(event, element)
            }
        }
    }

    fun hideVote() {
        showVoteClosed()
    }

    fun checkRunningVoteTriggerElement(event: Event, triggerStateListener: IEvratoVote) {
        VoteLogger.log(logTag, "checkRunningVoteTriggerElement")
        val trigger = VoteHelper.getAllVoteTriggerElements(event)
        for (element in getTopicsHelper().filterElements(trigger, event)) {
            // Every element that survives the topics filter must be a Data, or this cast throws.
            val data: Data = element as Data

            // The server time is in milliseconds and is converted to seconds to compare with
            // publishedAt. The window is half-open. For example, publishedAt 100 and duration 30
            // count as running for server seconds 100 through 129, but not at 130.
            val serverTimeInSeconds = Enmasse.getInstance().serverTime / 1000
            val start: Long = data.publishedAt
            val end = data.publishedAt + data.duration
            if (start <= serverTimeInSeconds && end > serverTimeInSeconds && data.state != Data.State.Stopped) { // there is running trigger element
                VoteLogger.log(logTag, "checkRunningVoteTriggerElement | VoteTriggerElement there is running")


                //we will listen constantly the state of active trigger element
                //and we will handle with how to show vote, depend of state
                //Data.State.Started we will handle through that listener, and if state is stopped,
                // we will check what is else active on this time, because now is stopped
                //and we will handle show/hide vote again depend of current active trigger element
                //but do not forget about listen it, for future changes...
                watchedTrigger?.registerCallback(null)
                watchedTrigger = data
                data.registerCallback {
                    // Started reports ACTIVE. Any other state reports NOT_ACTIVE and then rescans
                    // the event, so another trigger that is running at that moment can take over.
                    if (it == Data.State.Started) {
                        triggerStateListener.onTriggerStateChanged(IEvratoVote.TriggerState.ACTIVE, event)
                    } else {
                        triggerStateListener.onTriggerStateChanged(IEvratoVote.TriggerState.NOT_ACTIVE, event)

                        VoteLogger.log(logTag, "checkRunningVoteTriggerElement | will checkRunningVoteTriggerElement FROM case Data.State.Stopped")

                        //this recursion, it's all about about stopped trigger element , what is else active?
                        checkRunningVoteTriggerElement(event, triggerStateListener)
                    }
                }

                // Only the first running trigger in filter order is watched and reported. The
                // method returns early so that the NOT_ACTIVE report below is not sent as well.
                triggerStateListener.onTriggerStateChanged(IEvratoVote.TriggerState.ACTIVE, event)
                return
            }
        }
        VoteLogger.log(logTag, "checkRunningVoteTriggerElement | Not trigger element or Not active trigger element")
        // This point is reached when there are no trigger elements, when the filter removes them
        // all, or when none of their windows contains the current server time.
        triggerStateListener.onTriggerStateChanged(IEvratoVote.TriggerState.NOT_ACTIVE, event)
    }

    /**
     * Trigger changes have an effect only when the vote element has its UI trigger enabled.
     * Otherwise, and for any state other than ACTIVE or NOT_ACTIVE, the report is only logged.
     */
    fun onTriggerStateChanged(triggerState: IEvratoVote.TriggerState, event: Event) {
        VoteLogger.log(logTag, "onTriggerStateChanged | triggerState=$triggerState")
        val element = VoteHelper.getVoteElement(event)
        if (VoteHelper.isUiVoteTriggerEnabled(element)) {
            VoteLogger.log(logTag, "onTriggerStateChanged | isUiVoteTriggerEnabled true")
            when (triggerState) {
                IEvratoVote.TriggerState.ACTIVE -> updateVoteState(event, element)
                IEvratoVote.TriggerState.NOT_ACTIVE -> hideVote()
                else -> { }
            }
        }
    }

    /**
     * This is null when nothing has been added to the container in the child fragment manager.
     */
    val showingFragment: Fragment?
        get() = childFragmentManager.findFragmentById(R.id.container)

    override fun onDestroyView() {
        super.onDestroyView()
        watchedTrigger?.registerCallback(null)
        watchedTrigger = null
    }
}
