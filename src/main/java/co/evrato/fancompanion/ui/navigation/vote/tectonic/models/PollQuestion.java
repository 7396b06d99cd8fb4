package co.evrato.fancompanion.ui.navigation.vote.tectonic.models;

import java.util.List;

/**
 * A poll question: its text, feature image and display order, with its answers.
 */
public class PollQuestion extends PollModel {
    public List<PollModel> answers;

    public PollQuestion(int id, String text, String subText, String imageURL, int displayOrder, List<PollModel> answers) {
        super(id, text, subText, imageURL, displayOrder);
        this.answers = answers;
    }

    public List<PollModel> getAnswers() {
        return answers;
    }
}
