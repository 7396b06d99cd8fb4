package uk.co.evrato.lvis.model.elements;

import uk.co.evrato.lvis.model.elements.base.Diametric;

/**
 * A diametric poll shown as a swingometer (type "dpoll").
 */
public class SwingPoll extends Diametric {
}
