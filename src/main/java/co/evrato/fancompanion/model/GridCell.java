/*
 * Wraps an event's element as a grid cell with a layout type. The cell reads its viewed flag and
 * stored reaction from ContentTracker when built, and sends changes back through view and
 * reaction. Equality goes by element id.
 */
package co.evrato.fancompanion.model;

import co.evrato.fancompanion.lvis.ContentTracker;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.base.Element;

public class GridCell {

    private Type type;
    private Event event;
    private Element element;
    private boolean viewed;
    private int reaction;

    public enum Type {
        Square,
        Rectangle,
        Hero
    }

    public GridCell(Type type, Event event, Element element) {
        this.type = type;
        this.event = event;
        this.element = element;
        // Calls element.getId(), so the element must be non-null when the cell is built, even
        // though reaction later checks for null.
        viewed = ContentTracker.isViewed(element.getId());
        reaction = ContentTracker.getReaction(element.getId());
    }

    public void view() {
        viewed = true;
        // Sends the event id, so calling view on a cell with a null event throws.
        ContentTracker.view(event.getId(), element.getId());
    }

    /**
     * Stores the given reaction and reports it to the content tracker.
     * Does nothing when the event or the element is missing.
     */
    public void reaction(int setId, int reaction, int position) {
        if (event == null || element == null) {
            return;
        }
        this.reaction = reaction;
        ContentTracker.sendReaction(event.getId(), element.getId(), setId, this.reaction, position);
    }

    public Type getType() {
        return type;
    }

    public Event getEvent() {
        return event;
    }

    public Element getElement() {
        return element;
    }

    public boolean isViewed() {
        return viewed;
    }

    public int getReaction() {
        return reaction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GridCell gridCell = (GridCell) o;

        if (element.getId() != gridCell.element.getId()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return element.hashCode();
    }

    @Override
    public String toString() {
        // A Data element shows its content type; any other element shows its class's simple name.
        // The layout type follows on a new line, so a Square cell holding a non-Data Foo element
        // gives "Foo\nSquare".
        return (element instanceof Data
                ? ((Data) element).getContentType()
                : element.getClass().getSimpleName())
                + "\n"
                + type.toString();
    }
}
