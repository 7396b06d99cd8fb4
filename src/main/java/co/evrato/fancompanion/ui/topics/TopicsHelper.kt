/*
 * Decides which events, elements and discover elements a user sees, based on the topic ids they
 * are subscribed to. Each filter reads the subscription list once from TopicsSubscriptionManager
 * and applies the hasSubscribedTopics overloads, which share one rule: content with no topics is
 * always shown, and content with topics is shown only if at least one subscription matches. An
 * element passes only when its event passes too.
 */
package co.evrato.fancompanion.ui.topics

import co.evrato.fancompanion.lvis.LViSBridge
import co.evrato.fancompanion.model.DiscoverElement
import uk.co.evrato.lvis.model.Event
import uk.co.evrato.lvis.model.elements.base.Element

class TopicsHelper(val subscriptionManager: TopicsSubscriptionManager) {

    fun hasSubscribedTopics(event: Event): Boolean {
        return hasSubscribedTopics(event, subscriptionManager.getSubscriptionsList())
    }

    fun hasSubscribedTopics(element: Element, event: Event): Boolean {
        val subscriptions = subscriptionManager.getSubscriptionsList()
        // Both the event and the element must pass, checked against one read of the subscriptions.
        return hasSubscribedTopics(event, subscriptions) && hasSubscribedTopics(element, subscriptions)
    }

    fun filterElements(elements: List<Element>, event: Event): MutableList<Element> {
        val filteredElements = mutableListOf<Element>()
        val subscriptions = subscriptionManager.getSubscriptionsList()

        // With no subscriptions, only elements whose event and element both carry no topics are
        // kept, the same result the general rule gives for an empty list.
        return if (subscriptions.isEmpty()) {
            val eventTopics = LViSBridge.getEventTopics(event)
            elements.filterTo(filteredElements) {
                val elementTopics = LViSBridge.Parser.getElementTopics(it)
                eventTopics.isEmpty() && elementTopics.isEmpty()
            }
        } else {
            elements.filterTo(filteredElements) {
                hasSubscribedTopics(it, subscriptions) && hasSubscribedTopics(event, subscriptions)
            }
        }
    }

    /**
     * This function returns a list of all the given events
     * that match the user's subscriptions.
     */
    fun filterEvents(events: List<Event>): MutableList<Event> {
        val eventsList = mutableListOf<Event>()
        val subscriptions = subscriptionManager.getSubscriptionsList()

        return if (subscriptions.isEmpty()) {
            events.filterTo(eventsList) {
                LViSBridge.getEventTopics(it).isEmpty()
            }
        } else {
            events.filterTo(eventsList) {
                hasSubscribedTopics(it, subscriptions)
            }
        }
    }

    fun filterDiscoverElements(elements: List<DiscoverElement>): MutableList<DiscoverElement> {
        val filteredList = mutableListOf<DiscoverElement>()
        val subscriptions = subscriptionManager.getSubscriptionsList()

        return if (subscriptions.isEmpty()) {
            // An element with a null event makes subTopics null, so the test below fails and the
            // element is dropped.
            elements.filterTo(filteredList) { element ->
                val subTopics = element.event?.let { ev ->
                    LViSBridge.getEventTopics(ev)
                }
                val topics = element.topics

                subTopics?.isEmpty() == true && topics.isEmpty()
            }
        } else {
            // Here too a null event makes let return null and the comparison with true fails, so
            // discover elements without an event are never kept.
            elements.filterTo(filteredList) { element ->
                hasSubscribedTopics(element, subscriptions) &&
                        element.event?.let { ev -> hasSubscribedTopics(ev, subscriptions) } == true
            }
        }
    }

    fun hasSubscribedTopics(event: Event, topics: List<String>): Boolean {
        val eventTopics = LViSBridge.getEventTopics(event)
        // Events without topics are visible to everyone, even with no subscriptions.
        if (eventTopics.isEmpty()) {
            return true
        }
        // A tagged event with no subscriptions is hidden.
        if (topics.isEmpty()) {
            return false
        }
        // Returns on the first subscription found among the event's topics; topics [a, b] with
        // subscriptions [c, b] give true on b.
        for (subscription in topics) {
            if (eventTopics.contains(subscription)) {
                return true
            }
        }
        return false
    }

    fun hasSubscribedTopics(element: Element, topics: List<String>): Boolean {
        val elementTopics = LViSBridge.Parser.getElementTopics(element)
        // Same rule as the event overload, applied to the topics parsed from the element.
        if (elementTopics.isEmpty()) {
            return true
        }
        if (topics.isEmpty()) {
            return false
        }
        topics.forEach {
            if (elementTopics.contains(it)) {
                return true
            }
        }
        return false
    }

    fun hasSubscribedTopics(element: DiscoverElement, topics: List<String>): Boolean {
        val elementTopics = element.topics
        // Uses the topics held on the DiscoverElement itself, not those of its event.
        if (elementTopics.isEmpty()) {
            return true
        }
        if (topics.isEmpty()) {
            return false
        }
        topics.forEach {
            if (elementTopics.contains(it)) {
                return true
            }
        }
        return false
    }
}
