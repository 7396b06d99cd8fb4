package uk.co.evrato.lvis.model.elements;

import uk.co.evrato.lvis.model.elements.base.Diametric;

/**
 * A diametric poll of emotions (type "emo").
 */
public class EmotingPoll extends Diametric {
}
