package uk.co.evrato.lvis.model.elements.interfaces;

/**
 * A poll whose results are shown according to its reveal mode, or when forced.
 */
public interface Revealable {

	String getRevealResultsMode();

	boolean areResultsRevealed();

	void setForceReveal();
}
