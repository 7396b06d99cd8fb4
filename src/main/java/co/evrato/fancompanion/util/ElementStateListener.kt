/*
 * Forwards state changes of poll, diametric and quiz elements to a single callback, ignoring vote
 * and result events. Registration is skipped on tablets. It is also skipped while
 * setDetailsAreOpen has marked the details of one of those element types as open. Calls to listen
 * made during that time register nothing and are not repeated later. Other element types are never
 * listened to.
 */
package co.evrato.fancompanion.util

import co.evrato.fancompanion.RMApplication
import uk.co.evrato.lvis.model.elements.RegularPoll
import uk.co.evrato.lvis.model.elements.base.Diametric
import uk.co.evrato.lvis.model.elements.base.Element
import uk.co.evrato.lvis.model.elements.base.Quiz

object ElementStateListener {
    /**
     * One process-wide flag shared by every caller of listen.
     */
    private var detailsAreOpen: Boolean = false

    interface Callback {
        fun onStateChanged()
    }

    /**
     * Each call registers a fresh wrapper object around callback.
     */
    fun listen(itemElement: Element, callback: Callback) {
        if (RMApplication.isTablet) return
        if (detailsAreOpen) return

        if (itemElement is RegularPoll) {
            itemElement.registerCallback(object : RegularPoll.Callback {
                override fun onStateChanged(state: RegularPoll.State) {
                    callback.onStateChanged()
                }

                override fun onVote() {
                }

                override fun onResults() {
                }
            })
        } else if (itemElement is Diametric) {
            itemElement.registerCallback(object : Diametric.Callback {
                override fun onStateChanged(state: Diametric.State) {
                    callback.onStateChanged()
                }

                override fun onVote() {
                }

                override fun onResults() {
                }
            })
        } else if (itemElement is Quiz) {
            itemElement.registerCallback(object : Quiz.Callback {
                override fun onStateChanged(state: Quiz.State) {
                    callback.onStateChanged()
                }

                override fun onVote() {
                }

                override fun onResults() {
                }
            })
        }
    }

    /**
     * Opening details for any other element type, or for null, leaves the flag false, so listen
     * keeps registering.
     */
    fun setDetailsAreOpen(isOpen: Boolean, element: Element?) {
        detailsAreOpen = if (isOpen) {
            (element is RegularPoll) || (element is Diametric) || (element is Quiz)
        } else {
            false
        }
    }
}
