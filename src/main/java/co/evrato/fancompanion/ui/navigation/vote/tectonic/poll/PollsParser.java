/*
 * Turns raw voting JSON, whose "polls" object maps keys to poll bodies, into a PollObject and
 * keeps it as state on one lazily created shared instance. parseResponseForPoll picks a poll: the
 * open and visible one with the requested display order, or else the first open one. It parses
 * that poll's questions and answers sorted by display order, stores the poll as both the current
 * and temporary poll, records its ids and notifies the availability listener. makePollResponse
 * later reads the stored poll id and turns a map of question ids to answer ids into the submission
 * payload.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollModel;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollObject;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollQuestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollsParser {
    public static PollsParser instance;

    /**
     * The current poll. It is set to null at the start of every parse and stays null when parsing
     * fails.
     */
    public PollObject pollObject = null;
    /**
     * The last successfully parsed poll. Unlike pollObject, it survives clearCurrentPollObject and
     * failed parses, and it is reset by clearTempPollObject.
     */
    public PollObject tempPollObject = null;
    public PollObjectAvailabilityListener availabilityListener;
    /**
     * The id from the last successful parse. Empty means none, and getPollId then falls back to
     * the stored poll objects.
     */
    public String pollId = "";
    public String pollServiceId = "";

    /**
     * Created on the first call; every caller then shares the same fields.
     */
    public static PollsParser getInstance() {
        if (instance == null) {
            instance = new PollsParser();
        }
        return instance;
    }

    /**
     * Returns the parsed poll, or null when anything throws, such as a missing "polls" key or the
     * empty object from getClosestAvailablePoll, which has no "id". On failure pollObject stays
     * null, pollId, pollServiceId and tempPollObject keep their earlier values, and the listener
     * is not called.
     */
    public PollObject parseResponseForPoll(JSONObject rawVotingData, String serviceId, int displayOrder) {
        try {
            clearCurrentPollObject();

            Log.d(RMApplication.TAG, "parseResponseForPoll: " + rawVotingData);

            // Zero means no preferred display order. For example, displayOrder 3 with no open and
            // visible poll of order 3 falls back to the first open poll, which may have another
            // order or be hidden.
            if(displayOrder != 0) {
                JSONObject availablePoll = findAvailablePollByDisplayOrder(rawVotingData, displayOrder);

                if(availablePoll != null){
                    pollObject = parsePollObject(availablePoll, serviceId);
                } else {
                    JSONObject closestPoll = getClosestAvailablePoll(rawVotingData);
                    pollObject = parsePollObject(closestPoll, serviceId);
                }

                Log.d(RMApplication.TAG, "Successfully parse poll object from display order " + pollObject.toString());
            }
            else {
                JSONObject pollBody = getClosestAvailablePoll(rawVotingData);
                pollObject = parsePollObject(pollBody, serviceId);

                Log.d(RMApplication.TAG, "Successfully parse poll object from closest poll " + pollObject.toString());
            }

            // Runs before pollId, pollServiceId and tempPollObject are updated, so during the
            // callback those still hold the previous poll's values, while getPollObject already
            // returns the new poll.
            if (availabilityListener != null) availabilityListener.availabilityHasChanged();

            pollId = pollObject.getPollId();
            pollServiceId = pollObject.getServiceId();

            tempPollObject = pollObject;

            return pollObject;
        } catch (Exception e) {
            Log.e(RMApplication.TAG, "Something went wrong with poll parsing: " + e.getMessage());
        }
        return null;
    }

    /**
     * Clears pollObject alone. tempPollObject and pollId stay, so getPollId keeps returning the
     * previous id.
     */
    public final void clearCurrentPollObject() {
        pollObject = null;
    }

    @Nullable
    public final JSONObject findAvailablePollByDisplayOrder(JSONObject rawVotingData, int displayOrder) throws JSONException {
        JSONObject polls = rawVotingData.getJSONObject("polls");
        Iterator<String> keys = polls.keys();

        while (keys.hasNext()) {
            JSONObject poll = polls.getJSONObject(keys.next());
            String type = poll.getString("type");
            int order = poll.getInt("displayOrder");
            boolean isOpen = poll.getBoolean("pollOpen");
            boolean isVisible = poll.getBoolean("pollVisible");

            if ((type.equals(PollObject.Type.REGULAR.type) || type.equals(PollObject.Type.WHITTLE.type)) && order == displayOrder) {
                Log.d(RMApplication.TAG, "find Available poll in displayOrder" + poll.toString());
                if (isOpen && isVisible) {
                    Log.d(RMApplication.TAG, "available poll in displayOrder past the checking " + poll.toString());
                    return poll;
                }
            }
        }

        return null;
    }

    /**
     *  Returns the first open poll, or an empty object if there is none.
     */
    public final JSONObject getClosestAvailablePoll(JSONObject rawVotingData) throws JSONException {

        Log.d(RMApplication.TAG, "getClosestAvailablePollIfPossible ");

        // Unlike findAvailablePollByDisplayOrder, this ignores pollVisible and display order, so
        // the result can be hidden. The empty object returned when nothing matches makes
        // parsePollObject throw.
        JSONObject polls = rawVotingData.getJSONObject("polls");
        Iterator<String> pollKeys = polls.keys();

        // first open poll will be returned if exist
        while (pollKeys.hasNext()) {
            JSONObject poll = polls.getJSONObject(pollKeys.next());
            String type = poll.getString("type");
            boolean isOpen = poll.getBoolean("pollOpen");

            if (type.equals(PollObject.Type.REGULAR.type) || type.equals(PollObject.Type.WHITTLE.type)) {
                if (isOpen) {
                    Log.d(RMApplication.TAG, "find closest Available poll " + poll.toString());
                    return poll;
                }
            }
        }

        return new JSONObject();
    }

    public void clearPollId() {
        pollId = "";
        pollServiceId = "";
    }

    public void clearTempPollObject() {
        tempPollObject = null;
    }

    //Build Poll Response ---------------------------------------

    public final JSONArray buildAnswersJson(@NonNull Map<String, String> answerValues) throws JSONException {
        // Each map entry becomes one answer, with the key as question id and the value as the
        // single answer id: {"12": "34"} gives [{"questionId":12,"answerIds":[34]}]. Non-numeric
        // keys or values throw NumberFormatException, and the array order follows the map's
        // iteration order.
        JSONArray answers = new JSONArray();
        for (Map.Entry<String, String> entry : answerValues.entrySet()) {
            answers.put(buildAnswerJson(Integer.valueOf(entry.getKey()),
                    Integer.valueOf(entry.getValue())));
        }
        return answers;
    }

    public final JSONObject buildAnswerJson(int questionId, int value) throws JSONException {
        JSONObject answerJson = new JSONObject();
        answerJson.put("questionId", questionId);
        answerJson.put("answerIds", new JSONArray().put(value));
        return answerJson;
    }

    public JSONObject makePollResponse(@NonNull Map<String, String> answerValues) {
        JSONObject payload = new JSONObject();
        try {
            answerValues = new HashMap<>(answerValues);
            // An empty or non-numeric poll id throws NumberFormatException before anything is put,
            // so the catch returns an empty payload. A failure while building the answers leaves a
            // payload holding only pollId.
            payload.put("pollId", Integer.valueOf(getPollId()));
            payload.put("answers", buildAnswersJson(answerValues));
        } catch (Exception e) {
            Log.e(PollsParser.class.getName(), e.getMessage() != null ? e.getMessage() : "makePollResponse null");
            e.printStackTrace();
        }
        return payload;
    }

    //End Build Poll Response ---------------------------------------

    /**
     * Creates a Poll object from the raw poll data.
     *
     * @return The parsed poll.
     */
    public final PollObject parsePollObject(JSONObject rawVotingData, String serviceId) throws JSONException {
        JSONObject questions = rawVotingData.has("questions") ? rawVotingData.getJSONObject("questions") : new JSONObject();
        Log.d(RMApplication.TAG, "parseForCreatePollObject " + questions.toString());

        // A poll with no "questions" gets an empty question list. id, pollOpen, pollVisible, type,
        // displayOrder and possibleToSkipQuestions are required and throw JSONException when
        // absent, while the header texts and freeText default to empty strings.
        PollObject parsedPollObject = new PollObject(rawVotingData.getString("id"), serviceId,
                rawVotingData.getBoolean("pollOpen"), rawVotingData.getBoolean("pollVisible"), rawVotingData.getString("type"),
                rawVotingData.getInt("displayOrder"), rawVotingData.has("headerText") ? rawVotingData.getString("headerText") : "",
                rawVotingData.has("headerSubtext") ? rawVotingData.getString("headerSubtext") : "",
                rawVotingData.getBoolean("possibleToSkipQuestions"), parseQuestions(questions),
                rawVotingData.has("freeText") ? rawVotingData.getString("freeText") : "");

        return parsedPollObject;
    }

    public final List<PollQuestion> parseQuestions(final JSONObject rawQuestions) throws JSONException {
        List<PollQuestion> parsedQuestions = new ArrayList<>();
        Iterator<String> iterator = rawQuestions.keys();
        while (iterator.hasNext()) {
            JSONObject rawQuestion = rawQuestions.getJSONObject(iterator.next());

            // Missing question fields default to 0 or the empty string, so several such questions
            // can share id 0 and display order 0.
            PollQuestion question = new PollQuestion(rawQuestion.has("id") ? rawQuestion.getInt("id") : 0,
                    rawQuestion.has("text") ? rawQuestion.getString("text") : "",
                    rawQuestion.has("subtext") ? rawQuestion.getString("subtext") : "",
                    rawQuestion.has("featureImage") ? rawQuestion.getString("featureImage") : "",
                    rawQuestion.has("displayOrder") ? rawQuestion.getInt("displayOrder") : 0,
                    parseAnswers(rawQuestion)
            );

            parsedQuestions.add(question);
        }

        //based on Display Order, lowest to highest
        Collections.sort(parsedQuestions, PollModel.comparator);

        return parsedQuestions;
    }

    public final List<PollModel> parseAnswers(final JSONObject rawAnswerData) throws JSONException {
        List<PollModel> answers = new ArrayList<>();

        // Reads the "answers" object nested in the question body; a question without it gets an
        // empty answer list.
        JSONObject rawAnswers = rawAnswerData.has("answers") ? rawAnswerData.getJSONObject("answers") : new JSONObject();
        Iterator<String> iterator = rawAnswers.keys();
        while (iterator.hasNext()) {
            JSONObject rawAnswer = rawAnswers.getJSONObject(iterator.next());
            PollModel pollModel = new PollModel(rawAnswer.has("id") ? rawAnswer.getInt("id") : 0,
                    rawAnswer.has("text") ? rawAnswer.getString("text") : "",
                    rawAnswer.has("subtext") ? rawAnswer.getString("subtext") : "",
                    rawAnswer.has("answersPicURL") ? rawAnswer.getString("answersPicURL") : "",
                    rawAnswer.has("displayOrder") ? rawAnswer.getInt("displayOrder") : 0);

            answers.add(pollModel);
        }

        //based on Display Order, lowest to highest
        Collections.sort(answers, PollModel.comparator);

        return answers;
    }

    public void setPollObjectAvailabilityListener(PollObjectAvailabilityListener availabilityListener) {
        this.availabilityListener = availabilityListener;
    }

    public boolean isPollObjectAvailable() {
        Log.d(RMApplication.TAG, "isPollObjectAvailable " + (pollObject != null && pollObject.isPollOpen() && pollObject.isPollVisible()));
        // True only for a poll that is both open and visible. A poll picked by
        // getClosestAvailablePoll can be open but hidden, which leaves pollObject set while this
        // returns false.
        return pollObject != null && pollObject.isPollOpen() && pollObject.isPollVisible();
    }

    /**
     * Checks whether the last parsed poll is open but not visible yet.
     */
    public boolean isPollObjectOnlyInvisible() {
        Log.d(RMApplication.TAG, "isPollObjectOnlyInvisible " + (tempPollObject != null && tempPollObject.isPollOpen() && tempPollObject.isPollVisible()));
        // Reads tempPollObject, so the result still reflects the last successful parse after
        // clearCurrentPollObject or a failed parse.
        return tempPollObject != null && tempPollObject.isPollOpen() && !tempPollObject.isPollVisible();
    }

    public String getPollServiceId() {
        return pollServiceId;
    }

    public String getPollId() {
        // Checks in this order: the recorded pollId, then the current poll, then the temporary
        // poll, else the empty string, which makePollResponse cannot turn into a number.
        if (!pollId.isEmpty()) {
            return pollId;
        }

        if (pollObject != null) {
            return pollObject.getPollId();
        }

        if (tempPollObject != null) {
            return tempPollObject.getPollId();
        }

        return "";
    }

    public PollObject getTempPollObject() {
        return tempPollObject;
    }

    public PollObject getPollObject() {
        return pollObject;
    }

    public interface PollObjectAvailabilityListener {
        void availabilityHasChanged();
    }
}
