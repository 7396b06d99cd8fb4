package uk.co.evrato.lvis.model.elements.interfaces;

/**
 * A poll whose shown results fade; getFade is the fade from the element data.
 */
public interface Fadeable {

	int getFade();
}
