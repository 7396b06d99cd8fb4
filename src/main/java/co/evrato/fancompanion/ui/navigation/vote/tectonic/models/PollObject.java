/*
 * Holds one parsed poll: its ids, open and visible flags, type, display order, header texts, skip
 * setting, free text and ordered questions. The questions are PollModel values too, so they serve
 * as the left team list, while the first question's answers form the right team list. Lookups by
 * id scan these lists in order, and the raw poll type string is mapped to Type on each call.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.models;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class PollObject {
    public String title;
    public String subtitle;
    public List<PollQuestion> questions;
    public boolean pollOpen;
    public boolean pollVisible;
    public String serviceId;
    public String pollId;
    public String pollType;
    public String freeText;
    public boolean possibleToSkipQuestions;
    public int displayOrder;

    public PollObject (String pollId, String serviceId, boolean pollOpen, boolean pollVisible, String pollType,
                       int displayOrder,  String title, String subtitle, boolean possibleToSkipQuestions, List<PollQuestion> questions, String freeText) {
        this.pollId = pollId;
        this.serviceId = serviceId;
        this.pollOpen = pollOpen;
        this.pollVisible = pollVisible;
        this.pollType = pollType;
        this.displayOrder = displayOrder;
        this.title = title;
        this.subtitle = subtitle;
        this.possibleToSkipQuestions = possibleToSkipQuestions;
        // Copies the given list, so later changes to the caller's list do not reach this poll; a
        // null list throws here.
        this.questions = new ArrayList<>(questions);
        this.freeText = freeText;
    }

    public List<PollModel> getLeftTeamContestants() {
        // Returns a fresh copy on each call, so callers can change it without touching questions.
        return new ArrayList<>(questions);
    }

    /**
     * Answers of the first question.
     */
    public List<PollModel> getRightTeamContestants() {
        // Needs at least one question, since get(0) on an empty list throws
        // IndexOutOfBoundsException.
        return questions.get(0).getAnswers();
    }

    /**
     * Returns the first question whose id matches, or null. Parsed ids default to 0 when missing,
     * so id 0 can match such a question.
     */
    public @Nullable PollModel getPollContestantFromLeftTeamViaId(int id) {
        for (PollModel pollModel : getLeftTeamContestants()) {
            if (pollModel.getId() == id) {
                return pollModel;
            }
        }
        return null;
    }

    public @Nullable PollModel getPollContestantFromRightTeamViaId(int id) {
        for (PollModel pollModel : getRightTeamContestants()) {
            if (pollModel.getId() == id) {
                return pollModel;
            }
        }
        return null;
    }

    public boolean isPollOpen() {
        return pollOpen;
    }

    public boolean isPollVisible() {
        return pollVisible;
    }

    public String getPollTitle() {
        return title == null ? "" : title;
    }

    public String getPollSubtitle() {
        return subtitle == null ? "" : subtitle;
    }

    public List<PollQuestion> getQuestions() {
        // Returns the internal list itself, unlike getLeftTeamContestants.
        return questions;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getPollId() {
        return pollId;
    }

    public Type getPollType() {
        return Type.getType(pollType);
    }

    public boolean isPossibleToSkipQuestions() {
        return possibleToSkipQuestions;
    }

    public String getFreeText() {
        return freeText;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public enum Type {
        REGULAR ("multi"),
        WHITTLE ("whittle");

        public String type;

        Type(String type) {
            this.type = type;
        }

        /**
         * Matches the raw value exactly, so "whittle" gives WHITTLE, and any other value gives
         * null.
         */
        public static Type getType(String type) {
            for (Type mType : values()) {
                if (mType.type.contentEquals(type)) {
                    return mType;
                }
            }
            return null;
        }
    }
}
