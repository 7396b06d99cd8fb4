/*
 * Plain frame whose Started/Stopped state changes only through setState, which pushes each new
 * state to the single registered callback if there is one; getState returns just what setState
 * stored.
 */
package uk.co.evrato.lvis.model.elements;

import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.lvis.model.elements.base.Frame;

public class Data extends Frame {

	private State mState = State.Started;
	private Callback mCallback;

	public interface Callback {
		void onStateChanged(State state);
	}

	public enum State {
		Started,
		Stopped
	}

	public void setState(State state) {
		ELog.d(TAG, "Data=" + id + " setState " + state);
		mState = state;
		if (mCallback != null)
			mCallback.onStateChanged(mState);
	}

	public void registerCallback(Callback callback) {
		this.mCallback = callback;
	}

	public State getState() {
		return mState;
	}

}
