/*
 * Finds the vote elements of an event as EvratoVoteFragment does: vote and composite vote
 * elements, secret ones only while "key_menu_show_hidden_elements" is "true", oldest update first.
 * The current vote is the last of them, unless it is a composite vote that is not the master; a
 * master's slaves are the composite votes of its group_by, ordered by their index field. Vote
 * triggers are the event's vote_trigger Data elements; they act only on a vote element whose
 * ui_vote_trigger custom field is "true".
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.utils

import android.text.TextUtils
import co.evrato.fancompanion.lvis.LViSBridge
import co.evrato.mercury.tools.DigitTools
import co.evrato.mercury.tools.PrefsTools
import uk.co.evrato.lvis.model.Event
import uk.co.evrato.lvis.model.elements.FlexiPoll
import uk.co.evrato.lvis.model.elements.base.Element

object VoteHelper {

    @JvmStatic
    fun getVoteElements(event: Event): List<FlexiPoll> {
        val value = PrefsTools.readString("key_menu_show_hidden_elements")
        val showHiddenElements = !TextUtils.isEmpty(value) && value.toBoolean()
        return event.history
            .filter { LViSBridge.isVoteElement(it) || LViSBridge.isCompositeVoteElement(it) }
            .filter { showHiddenElements || !LViSBridge.Parser.isSecret(it) }
            .map { it as FlexiPoll }
            .sortedBy { it.updatedAt }
    }

    @JvmStatic
    fun getVoteElement(event: Event): FlexiPoll? {
        val poll = getVoteElements(event).lastOrNull()
        if (poll != null && LViSBridge.isCompositeVoteElement(poll) && !isMasterElement(poll)) {
            return null
        }
        return poll
    }

    @JvmStatic
    fun isMasterElement(element: FlexiPoll): Boolean =
        true.toString() == LViSBridge.Parser.getCustomField(element, "is_master")

    @JvmStatic
    fun getSlaveElements(event: Event, element: FlexiPoll): List<FlexiPoll> {
        val grouping = LViSBridge.Parser.getCustomField(element, "group_by")
        val slaves = getVoteElements(event).filter {
            LViSBridge.isCompositeVoteElement(it) && !isMasterElement(it) &&
                LViSBridge.Parser.getCustomField(it, "group_by") == grouping
        }
        // Stable sort: a pair without two integer indexes keeps its order.
        return slaves.sortedWith { lhs, rhs ->
            val lhsIndex = LViSBridge.Parser.getCustomField(lhs, "index")
            val rhsIndex = LViSBridge.Parser.getCustomField(rhs, "index")
            if (DigitTools.isInteger(lhsIndex) && DigitTools.isInteger(rhsIndex)) {
                lhsIndex.toInt() - rhsIndex.toInt()
            } else {
                0
            }
        }
    }

    @JvmStatic
    fun getAllVoteTriggerElements(event: Event): List<Element> =
        event.history.filter { LViSBridge.isVoteTriggerElement(it) }

    @JvmStatic
    fun isUiVoteTriggerEnabled(element: FlexiPoll?): Boolean =
        element != null && true.toString() == LViSBridge.Parser.getCustomField(element, "ui_vote_trigger")
}
