package co.evrato.fancompanion.model;

import java.util.List;

/**
 * Model of the question in the poll from the server response.
 */

public class Question {
    public int id;
    /**
     * Together with exactAnswers, this sets how many answers may be chosen.
     */
    public int numberOfAnswers;
    public boolean exactAnswers;
    public boolean imagesOnly;
    public int displayOrder;
    public String text;
    public String subtext;
    public String featureImage;
    public List<Answer> answers;
}
