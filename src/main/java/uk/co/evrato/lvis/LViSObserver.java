package uk.co.evrato.lvis;

import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.lvis.model.Event;

/**
 * Receives the state of the live event client; passed to {@link LViSApi#open}.
 */
public interface LViSObserver {

	/** The listings have arrived; reinit is false only the first time. */
	void onInit(boolean reinit);

	/** The connection is lost and a new attempt starts after the backoff in milliseconds. */
	void onScheduleReinit(long backoff);

	/** A message of a class that LViS does not handle itself. */
	void onMessageReceived(Message message);

	/** An event that appeared in the listings after the first init. */
	void onEventPublished(Event event);

	/** The app settings digest in the listings differs from the stored one. */
	void onSettingsChanged();
}
