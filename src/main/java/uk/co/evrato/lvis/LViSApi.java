/*
 * Declares the library's public operations: configuring host, project, cache, delay and
 * secure-socket use, opening with an observer, subscribing to events, reading events and server
 * time, and closing.
 */
package uk.co.evrato.lvis;

import java.util.List;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.util.ResultCallback;

public interface LViSApi {
	public void setDelay(int delayInMilisInt);
	public List<Event> getAllEvents();
	public void close();
	void setWssSupport(boolean wssSupport);
	void open(LViSObserver lvisObserver);
	long getServerTime();
	void subscribe(Event event, ResultCallback callback);
	void unsubscribe(Event event);
	void setCacheDir(String cacheArg);
	void setProject(String hostArg, String projectUuidArg);
	void loadSettings(ResultCallback loadSettingsCallback);
}
