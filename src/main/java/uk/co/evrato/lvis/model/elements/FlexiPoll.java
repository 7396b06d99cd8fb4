package uk.co.evrato.lvis.model.elements;

/**
 * A regular poll used for votes and composite votes (type "poll").
 */
public class FlexiPoll extends RegularPoll {
}
