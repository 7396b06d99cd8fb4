package uk.co.evrato.lvis.model.elements;

import uk.co.evrato.lvis.model.elements.base.Quiz;

/**
 * A quiz whose correct option is revealed after it closes (type "prediction").
 */
public class Prediction extends Quiz {
}
