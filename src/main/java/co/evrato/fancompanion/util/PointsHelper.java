/*
 * Keeps progress in preferences through PrefsTools: a set of element ids that earned points, and
 * for each event an interaction count and a points total stored as decimal strings. Each update
 * reads the stored value, changes it and writes it back. A null element or event is ignored, and
 * reads then give false or 0.
 */
package co.evrato.fancompanion.util;

import android.text.TextUtils;

import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.PrefsTools;

import java.util.Set;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

public class PointsHelper {

    private final static String TAG = "PointsHelper";

    public static void markElementHasPoints(Element element) {
        if(element == null) {
            return;
        }

        Set<String> elementsWithPoints = PrefsTools.readSet("key_elements_with_points");

        // Writes only when the id is new, so repeated marks cause no write.
        if(!elementsWithPoints.contains(String.valueOf(element.getId()))) {
            elementsWithPoints.add(String.valueOf(element.getId()));
            PrefsTools.writeSet("key_elements_with_points", elementsWithPoints);
        }
    }

    public static boolean isElementHasPoints(Element element) {
        if(element == null) {
            return false;
        }

        Set<String> elementsWithPoints = PrefsTools.readSet("key_elements_with_points");

        return (elementsWithPoints.contains(String.valueOf(element.getId())));
    }

    public static void increaseInteractions(Event event) {
        MLog.d(TAG, "increaseInteractions event=" + event);
        if(event == null) {
            return;
        }
        // Interactions use the bare event id as key, while points add a "_points" suffix, so the
        // two keys differ.
        String eventId = String.valueOf(event.getId());
        int interactions = 0;

        String oldSavedValue = PrefsTools.readString(eventId);
        // A missing or empty value counts as 0, so the first call stores "1".
        if(!TextUtils.isEmpty(oldSavedValue)) {
            interactions = Integer.valueOf(oldSavedValue);
        }
        interactions++;
        PrefsTools.writeString(eventId, String.valueOf(interactions));
        MLog.d(TAG, "increaseInteractions interactions=" + interactions);
    }

    public static int getInteractions(Event event) {
        if(event == null) {
            return 0;
        }

        String eventId = String.valueOf(event.getId());
        int interactions = 0;

        String oldSavedValue = PrefsTools.readString(eventId);
        if(!TextUtils.isEmpty(oldSavedValue)) {
            interactions = Integer.valueOf(oldSavedValue);
        }

        return interactions;
    }

    /**
     * Tries 5 stars down to 1 and returns the first whose AppSettings threshold is met, counting
     * the pending interaction when newInteraction is true. With thresholds 2, 4, 6, 9 and 12, 5
     * interactions plus a new one give 6, which is 3 stars. Below the 1-star threshold the result
     * is 0.
     */
    public static int getStars(int numberOfInteractions, boolean newInteraction) {
        for(int numberOfStars = 5 ; numberOfStars > 0 ; numberOfStars--) {
            if(numberOfInteractions + (newInteraction ? 1 : 0) >= AppSettings.getNumberOfInteractionsToGetStars(numberOfStars)) {
                return numberOfStars;
            }
        }

        return 0;
    }

    public static void increasePoints(Event event, int pointsToAdd) {
        if(event == null) {
            return;
        }

        String pointsKey = event.getId() + "_points";
        int points = 0;

        String oldSavedValue = PrefsTools.readString(pointsKey);
        if(!TextUtils.isEmpty(oldSavedValue)) {
            points = Integer.valueOf(oldSavedValue);
        }

        // Adds pointsToAdd as given to the stored total, which starts at 0 when nothing is saved.
        points += pointsToAdd;

        PrefsTools.writeString(pointsKey, String.valueOf(points));
    }

    public static int getPoints(Event event) {
        if(event == null) {
            return 0;
        }

        String pointsKey = event.getId() + "_points";
        int points = 0;

        String oldSavedValue = PrefsTools.readString(pointsKey);
        if(!TextUtils.isEmpty(oldSavedValue)) {
            points = Integer.valueOf(oldSavedValue);
        }

        return points;
    }

}
