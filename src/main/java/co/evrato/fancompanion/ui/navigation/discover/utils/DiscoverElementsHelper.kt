/*
 * Discover elements drawn from the elements of the events LViS holds (those the latest grid is
 * built from): the elements carrying a tag, matched ignoring case as the discover rows do, newest
 * first, and a discover element's grid cell found again from its event and element ids.
 */
package co.evrato.fancompanion.ui.navigation.discover.utils

import co.evrato.fancompanion.lvis.AppSettings
import co.evrato.fancompanion.lvis.LViSBridge
import co.evrato.fancompanion.model.DiscoverElement
import co.evrato.fancompanion.model.GridCell
import co.evrato.fancompanion.util.GridHelper
import uk.co.evrato.lvis.core.LViS
import uk.co.evrato.lvis.model.Event
import uk.co.evrato.lvis.model.elements.base.Element
import uk.co.evrato.lvis.model.elements.base.Frame

object DiscoverElementsHelper {

    interface DiscoverElementsLoadingListener {
        fun onDataLoaded(discoverElements: List<DiscoverElement>)
    }

    interface DiscoverElementsSearcherListener {
        fun onElementFound(cell: GridCell?)
    }

    fun getEvent(eventId: String?): Event? = eventId?.let { LViS.getInstance().findEventById(it) }

    /**
     * At most limit elements, newest first by update time when orderBy is "updated_at", else by
     * publish time.
     */
    fun loadDiscoverElementsByTag(tag: String, limit: Int, orderBy: String?, listener: DiscoverElementsLoadingListener) {
        val found = LViS.getInstance().allEvents
                .flatMap { event -> event.history.map { Pair(event, it) } }
                .filter { (_, element) -> AppSettings.getElementTags(element).any { it.equals(tag, true) } }
                .sortedByDescending { (_, element) -> if (orderBy == "updated_at") element.updatedAt else element.publishedAt }
                .take(limit)
                .map { (event, element) -> toDiscoverElement(event, element) }
        listener.onDataLoaded(found)
    }

    /** Answers null when the event or its element is gone. */
    fun getGridCell(discoverElement: DiscoverElement, listener: DiscoverElementsSearcherListener) {
        val event = discoverElement.event ?: getEvent(discoverElement.eventId)
        val element = event?.findElementById(discoverElement.elementId)
        listener.onElementFound(if (element != null) GridHelper.wrapPublishedElement(event, element) else null)
    }

    private fun toDiscoverElement(event: Event, element: Element) = DiscoverElement().apply {
        elementId = element.id
        contentType = (element as Frame).contentType
        title = LViSBridge.Parser.getDataTitleText(element)
        heroImageUrl = LViSBridge.Parser.getDataTitleImage(element)
        tags = AppSettings.getElementTags(element)
        eventId = event.id
        this.event = event
        topics = LViSBridge.Parser.getElementTopics(element)
    }
}
