package co.evrato.fancompanion.model;

import java.util.List;

/**
 * Describes the poll object containing the list of all questions.
 *
 */

public class Poll {
    public int id;
    public String servideId;
    public int displayOrder;
    /**
     * Questions of this poll, each carrying its own display order.
     */
    public List<Question> questions;
}
