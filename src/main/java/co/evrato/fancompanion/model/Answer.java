package co.evrato.fancompanion.model;

/**
 * Model of the answer in the server response model of the questions.
 */

public class Answer {
    /**
     * One selectable answer of a question.
     */
    public int id;
    public int displayOrder;
    public String text;
    public String answersPicURL;
}
