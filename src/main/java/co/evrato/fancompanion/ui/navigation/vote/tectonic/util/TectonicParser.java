/*
 * Turns a vote JSON payload into Contestant objects. parseContestants unwraps an optional
 * primaryVote object, parses every entry of its contestants array, keeps the eligible ones and
 * sorts them with Contestant.comparator. If parsing fails, the error is printed and an empty list
 * is returned instead of an exception.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.util;

import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.Contestant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TectonicParser {

    /**
     * Each field accepts two key spellings: displayOrder or app_order; eligibleForVote or an
     * enabled int where only 1 counts as true; imageUrl or image, with "" if neither is present.
     * For example, {"id":7,"name":"A","app_order":2,"enabled":0} gives order 2, not eligible and
     * an empty image. extra stays null when absent. A missing id, name or order key throws
     * JSONException.
     */
    public static Contestant parseContestant(JSONObject obj) throws JSONException {
        int id = obj.getInt("id");
        String name = obj.getString("name");
        int order = obj.has("displayOrder")
                ? obj.getInt("displayOrder")
                : obj.getInt("app_order");
        boolean isEnabled = obj.has("eligibleForVote")
                ? obj.getBoolean("eligibleForVote")
                : obj.getInt("enabled") == 1;
        String imageUrl = obj.has("imageUrl")
                ? obj.getString("imageUrl")
                : (obj.has("image")
                ? obj.getString("image")
                : "");

        String extra = null;

        if (obj.has("extra")) {
            extra = obj.getString("extra");
        }

        return new Contestant(id, name, order, isEnabled, imageUrl, extra);
    }

    /**
     * Throws if the contestants array is missing. Returns contestants whose eligibleForVote is
     * true, in array order.
     */
    public static List<Contestant> parseEligibleContestants(JSONObject rootObj) throws Exception {
        List<Contestant> contestants = new ArrayList<>();

        if (rootObj.has("primaryVote")) {
            rootObj = rootObj.getJSONObject("primaryVote");
        }

        JSONArray contestantsArray = rootObj.getJSONArray("contestants");

        for (int i = 0; i < contestantsArray.length(); i++) {
            JSONObject obj = contestantsArray.getJSONObject(i);
            Contestant contestant = TectonicParser.parseContestant(obj);

            if (contestant.eligibleForVote) {
                contestants.add(contestant);
            }
        }

        return contestants;
    }

    public static void sortContestants(List<Contestant> contestants) {
        Collections.sort(contestants, Contestant.comparator);
    }

    /**
     * Starts with an empty list, so a parse failure returns it empty.
     */
    public static List<Contestant> parseContestants(JSONObject rootObj) {
        List<Contestant> contestants = new ArrayList<>();
        try {
            contestants = parseEligibleContestants(rootObj);
            sortContestants(contestants);
            return contestants;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contestants;
    }
}
