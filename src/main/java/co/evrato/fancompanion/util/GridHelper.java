/*
 * Turns event elements into grid cells and finds where a newly published element belongs among
 * existing cells. An element whose "hero" custom field is true gets a Hero cell. Two neighbouring
 * regular, non-hero elements share a row as a pair of Square cells. Anything else gets a
 * Rectangle.
 */
package co.evrato.fancompanion.util;

import android.util.Pair;

import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.mercury.MLog;

import java.util.ArrayList;
import java.util.List;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.base.Frame;

public class GridHelper {
    private static final String TAG = "GridHelper";
    /**
     * Example: [hero, regular A, regular B, video, regular C] gives Hero, Square, Square,
     * Rectangle, Rectangle. C is last, so it has no partner.
     */
    public static List<GridCell> wrapHistoryElements(List<Pair<Event, Element>> elements) {
        List<GridCell> result = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            if(isHeroElement(elements.get(i).second)) {
                result.add(new GridCell(GridCell.Type.Hero, elements.get(i).first, elements.get(i).second));
            } else if ((isRegularElement(elements.get(i).second)) &&
                    (i != elements.size() - 1) &&
                    (isRegularElement(elements.get(i + 1).second)) &&
                    (!isHeroElement(elements.get(i + 1).second))) {
                result.add(new GridCell(GridCell.Type.Square, elements.get(i).first, elements.get(i).second));
                result.add(new GridCell(GridCell.Type.Square, elements.get(i + 1).first, elements.get(i + 1).second));
                // Skips the partner so it is not wrapped a second time.
                i++;
            } else {
                result.add(new GridCell(GridCell.Type.Rectangle, elements.get(i).first, elements.get(i).second));
            }
        }

        return result;
    }

    public static GridCell wrapPublishedElement(Event event, Element element) {
        if(isHeroElement(element)) {
            return new GridCell(GridCell.Type.Hero, event, element);
        } else {
            return new GridCell(GridCell.Type.Rectangle, event, element);
        }
    }

    private static boolean isHeroElement(Element element) {
        Frame frame = (Frame)element;
        // A null element is not hero; the flag must be present and true.
        return (frame != null) && (frame.getCustomFields() != null) && (frame.getCustomFields().has("hero")) &&
                frame.getCustomFields().get("hero").getAsBoolean();
    }

    private static boolean isRegularElement(Element element) {
        // Regular means none of the video, MPU, promo tile or SSTO kinds that LViSBridge
        // recognises.
        return !LViSBridge.isVideoElement(element) && !LViSBridge.isMPUElement(element) && !LViSBridge.isPromoTileElement(element) && !LViSBridge.isSSTOElement(element);
    }

    /**
     * Counts, from the front, non-promo cells whose element was published after the given one, and
     * stops at the first that is not newer. Null cells, null elements and promo elements are
     * passed over. Times [50, promo, 40, 30] with 35 give 2, so the count is not a list index once
     * promo cells are skipped.
     */
    public static int findShiftValuePublishedElement(List<GridCell> gridCells, Element element) {
        int elementShift = 0;
        try {
            long elementPublishedDate = element.getPublishedAt();

            for (int i = 0; i < gridCells.size(); i++) {
                GridCell cell = gridCells.get(i);
                if (cell != null) {
                    Element currentElement = cell.getElement();
                    if ((currentElement != null) && (!LViSBridge.isPromoElement(currentElement))) {
                        if (currentElement.getPublishedAt() > elementPublishedDate) {
                            elementShift++;
                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception ends the scan, and the count reached so far is returned.
            ex.printStackTrace();
        }

        MLog.d(TAG, "elementShift = " + elementShift);

        return elementShift;
    }
}
