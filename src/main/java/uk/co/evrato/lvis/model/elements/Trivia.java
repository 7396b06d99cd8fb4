package uk.co.evrato.lvis.model.elements;

import uk.co.evrato.lvis.model.elements.base.Quiz;

/**
 * A quiz question with a correct option (type "trivia").
 */
public class Trivia extends Quiz {
}
