/*
 * What the vote tab asks of a vote screen: the event to show, its connection and start, the
 * listener told of every Open or Closed change, the React screen it shows, and the state of the
 * running vote trigger (BaseVoteFragment.checkRunningVoteTriggerElement reports it here).
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato

import co.evrato.fancompanion.react.core.ReactFragment
import uk.co.evrato.lvis.model.Event
import java.util.Observer

interface IEvratoVote {

    enum class State {
        Open, Closed
    }

    enum class TriggerState {
        ACTIVE, NOT_ACTIVE
    }

    fun setEvent(event: Event?)

    fun setStateListener(stateListener: Observer?)

    fun getDetailFragment(): ReactFragment?

    fun onConnectionChanged(isOnline: Boolean)

    fun onInit()

    fun onTriggerStateChanged(triggerState: TriggerState, event: Event)
}
