/*
 * Drives a voting screen that swaps child fragments into one container: a registration form, an
 * open vote, a closed notice or a progress state. startVotingFlow signs the user in with a stored
 * registration ticket on a background thread; on success setEvent picks the screen from the
 * event's state and, if needed, subscribes and listens for element changes. Connection changes
 * feed a reconnection counter that, past a configured limit, sends the user back to registration.
 * All screen swaps are posted to the UI thread, guarded by isAdded, and each Open or Closed change
 * is reported to the observer set through setStateListener.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.react.core.ReactFragment;
import co.evrato.fancompanion.react.ui.elements.PollFragment;
import co.evrato.fancompanion.react.ui.vote.CompositeVoteFragment;
import co.evrato.fancompanion.react.ui.vote.VoteClosedFragment;
import co.evrato.fancompanion.react.ui.vote.VoteFragment;
import co.evrato.fancompanion.react.ui.vote.VoteRegistrationFragment;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.util.AlertTools;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.AnimationTools;
import co.evrato.mercury.tools.DigitTools;
import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.SecurePrefsTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observer;

import org.json.JSONObject;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.core.User;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.FlexiPoll;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.ResultCallback;

public class EvratoVoteFragment extends Fragment {

	public static final String TAG = "EvratoVoteFragment";

	/**
	 * Values passed as the argument of stateListener.update, with a null Observable, when the open
	 * or closed screen is swapped in.
	 */
	public enum State {
		Open, Closed
	}


	/**
	 * Kept even while not authenticated, so that a later sign-in success can replay setEvent with
	 * it.
	 */
	private Event event;
	private View progressView;
	/**
	 * Tracks whichever fragment was last put in the container; showProgress resets it to null when
	 * it clears the container.
	 */
	private ReactFragment detailFragment;
	private Observer stateListener;
	private boolean authenticated;
	private long lastConnectionTime;
	/**
	 * Defaults of 3000 ms and 5 attempts hold unless loadSessionSettings finds both settings.
	 */
	private int sessionTimeoutMillis = 3000;
	private int reconnectionAttempts;
	private int reconnectionAttemptsMaximum = 5;
	/**
	 * Starts true so the first disconnect counts as a transition from connected.
	 */
	private boolean connected = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_evrato_vote, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		progressView = view.findViewById(R.id.progress);
		loadSessionSettings();
	}

	/**
	 * Both settings must be non-empty or both defaults are kept; the timeout is read in seconds,
	 * so "4" becomes 4000 ms.
	 */
	private void loadSessionSettings() {
		String sessionTimeToConsiderInvalid = AppSettings.getString("session_time_to_consider_invalid");
		String reconnectionAttemptsMax = AppSettings.getString("reconnection_attempts_maximum");
		if (!TextUtils.isEmpty(sessionTimeToConsiderInvalid) && !TextUtils.isEmpty(reconnectionAttemptsMax)) {
			sessionTimeoutMillis = Integer.valueOf(sessionTimeToConsiderInvalid) * 1000;
			reconnectionAttemptsMaximum = Integer.valueOf(reconnectionAttemptsMax);
		}
		MLog.d(TAG, "init sessionTimeToConsiderInvalidMillis=" + sessionTimeoutMillis + " reconnectionAttemptsMaximum=" + reconnectionAttemptsMaximum);
	}

	public void setStateListener(Observer observer) {
		stateListener = observer;
	}

	/**
	 * An empty stored ticket goes straight to the registration form; otherwise sign-in is tried
	 * first.
	 */
	public void startVotingFlow() {
		MLog.d(TAG, "startVotingFlow");
		String ticket = SecurePrefsTools.readString("key_registration_ticket");
		if (TextUtils.isEmpty(ticket)) {
			showVoteRegistration();
		} else {
			registerUserFromNative(ticket);
		}
	}

	/**
	 * On success this marks the session authenticated and re-runs setEvent with the event already
	 * held, since setEvent returned early before sign-in.
	 */
	private void registerUserFromNative(String ticket) {
		MLog.d(TAG, "registerUserFromNative");
		registerUser(ticket, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				authenticated = true;
				markConnectionTime();
				setEvent(event);
			}

			@Override
			public void onFailed(String error) {
				showError(error);
				showVoteRegistration();
			}
		});
	}

	/**
	 * Unlike the native path, success here only reports the login to the React bridge and does not
	 * set authenticated.
	 */
	public void registerUserFromReactNative(String ticket) {
		MLog.d(TAG, "registerUserFromReactNative");
		registerUser(ticket, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				RMApplication.reactBridge.sendLoginSuccess();
			}

			@Override
			public void onFailed(String error) {
				showError(error);
				showVoteRegistration();
			}
		});
	}

	/**
	 * Callbacks run on the worker thread, which is why every show method posts its work through
	 * runOnUiThread.
	 */
	private void registerUser(final String ticket, final ResultCallback callback) {
		MLog.d(TAG, "registerUser");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = AppSettings.getString("url_vote_registration_welcome_title") + "/" + LViS.getInstance().getProjectUuid() + "/sign";
					JSONObject jsonRequest = new JSONObject();
					jsonRequest.put("ticket", ticket);
					Pair<Integer, String> httpResult = HttpTools.httpPostExtra(url, jsonRequest.toString());
					int httpCode = httpResult.first;
					String httpJson = httpResult.second;
					MLog.d(TAG, "registerUser result=" + httpCode);
					// The body is parsed before the status is checked, so a body that is not JSON
					// lands in the catch and reports the exception message.
					JSONObject json = new JSONObject(httpJson);
					// Any status below 400 counts as success and must carry user_id, timestamp and
					// signature, which are handed to User.signIn.
					if (httpCode < 400) {
						String userId = json.getString("user_id");
						long timestamp = json.getLong("timestamp");
						String signature = json.getString("signature");
						User.signIn(userId, timestamp, signature);
						callback.onSuccess(null);
					} else {
						String code = json.getString("code");
						String message = json.getString("message");
						// Error code 16 discards the stored ticket
						if (code.equals("16")) {
							SecurePrefsTools.writeString("key_registration_ticket", "");
						}
						callback.onFailed(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailed(e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * A drop is counted only on a change from connected to disconnected, so repeated false notices
	 * do not add attempts.
	 */
	public void connectionChanged(boolean connected) {
		MLog.d(TAG, "connectionChanged connected=" + connected);
		if (!connected) {
			showProgress();
			if (this.connected) {
				countReconnectionAttempt();
			}
		} else {
			// On reconnect, registration plus a generic error is shown once the limit is passed;
			// otherwise the full sign-in flow is restarted.
			if (isReconnectionLimitReached()) {
				showVoteRegistration();
				showError(getString(R.string.generic_error));
			} else {
				startVotingFlow();
				markConnectionTime();
			}
		}
		this.connected = connected;
	}

	private void markConnectionTime() {
		lastConnectionTime = System.currentTimeMillis();
	}

	/**
	 * Drops that follow the last connection within the timeout add up; a later one resets the
	 * count. With the 3000 ms default, a connection at 10,000 and a drop at 11,500 (elapsed 1,500)
	 * adds one, while a drop at 14,000 (elapsed 4,000) resets to zero.
	 */
	private void countReconnectionAttempt() {
		long now = System.currentTimeMillis();
		long elapsed = now - lastConnectionTime;
		if (elapsed < sessionTimeoutMillis) {
			reconnectionAttempts++;
		} else {
			reconnectionAttempts = 0;
		}
	}

	/**
	 * The comparison is strict, so with a maximum of 5 the limit is only reached at the sixth
	 * quick drop.
	 */
	private boolean isReconnectionLimitReached() {
		return reconnectionAttempts > reconnectionAttemptsMaximum;
	}

	/**
	 * commitAllowingStateLoss lets the swap go through even when it runs after the activity saved
	 * its state.
	 */
	private void showVoteRegistration() {
		MLog.d(TAG, "showVoteRegistration");
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					VoteRegistrationFragment fragment = new VoteRegistrationFragment();
					fragment.setRootViewColor(android.R.color.transparent);
					fragment.setAppSpecificOptions(((HomeActivity) getActivity()).getAppSpecificOptions());
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.container, fragment, VoteRegistrationFragment.class.getSimpleName());
					transaction.commitAllowingStateLoss();
					detailFragment = fragment;
				}
			});
		}
	}

	private void showVoteClosed() {
		MLog.d(TAG, "showVoteClosed");
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Returning early when the closed screen is already shown keeps stateListener
					// from being told Closed again for the same screen.
					if (getContainerFragment() != null && getContainerFragment() instanceof VoteClosedFragment) {
						return;
					}
					VoteClosedFragment fragment = new VoteClosedFragment();
					fragment.setRootViewColor(android.R.color.transparent);
					fragment.setAppSpecificOptions(((HomeActivity) getActivity()).getAppSpecificOptions());
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.container, fragment, VoteClosedFragment.class.getSimpleName());
					transaction.commitAllowingStateLoss();
					detailFragment = fragment;
					stateListener.update(null, State.Closed);
				}
			});
		}
	}

	/**
	 * A composite vote gets the matching slave polls from getSlaveElements; both kinds are tagged
	 * with the VoteFragment name and rebuilt on every call.
	 */
	private void showVoteOpen(final Event event, final FlexiPoll poll) {
		MLog.d(TAG, "showVoteOpen event=" + event.getName() + " element=" + poll.getId());
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					VoteFragment fragment;
					boolean isCompositeVoteElement = LViSBridge.isCompositeVoteElement(poll);
					if (isCompositeVoteElement) {
						fragment = new CompositeVoteFragment();
						((CompositeVoteFragment) fragment).setSlaveElements(getSlaveElements(poll));
					} else {
						fragment = new VoteFragment();
					}

					fragment.setRootViewColor(android.R.color.transparent);
					fragment.setAppSpecificOptions(((HomeActivity) getActivity()).getAppSpecificOptions());
					fragment.setData(event, poll);
					fragment.setIsVote(true);
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.container, fragment, VoteFragment.class.getSimpleName());
					transaction.commitAllowingStateLoss();
					detailFragment = fragment;
					stateListener.update(null, State.Open);

					// Lets the vote screen itself switch to the closed screen when its element
					// reports that it stopped.
					attachExternalObserver(fragment);
				}
			});
		}
	}

	/**
	 * The current child is removed while waiting, so getDetailFragment returns null until a new
	 * screen is shown.
	 */
	private void showProgress() {
		MLog.d(TAG, "showProgress");
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AnimationTools.changeVisibilityWithAlpha(progressView, true);
					Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);
					if (fragment != null) {
						getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
						detailFragment = null;
					}
				}
			});
		}
	}

	private void hideProgress() {
		MLog.d(TAG, "hideProgress");
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AnimationTools.changeVisibilityWithAlpha(progressView, false);
				}
			});
		}
	}

	private void showError(final String error) {
		MLog.d(TAG, "showError error=" + error);
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertTools.showAlertError(getActivity(), error);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the event callback so it does not call into this fragment after it is
		// destroyed.
		if (event != null) event.registerCallback(null);
	}

	public void setEvent(Event event) {
		MLog.d(TAG, "setEvent event=" + (event != null ? event.getName() : "null") + " authenticated=" + authenticated);
		// The event set before no longer drives this screen.
		if (this.event != null && this.event != event) this.event.registerCallback(null);
		this.event = event;
		if (!authenticated) {
			return;
		}
		// A null or non-prolonged event shows the closed screen; a subscribed event is handled
		// from its current state.
		if (event != null && event.isProlonged()) {
			if (event.isSubscribed()) {
				handleEventState(event.getState());
			} else {
				// The callback is registered before subscribing so that updates produced by the
				// subscription reach handleEventState.
				listenToEvent(event);
				subscribeToEvent(event);
			}
		} else {
			showVoteClosed();
		}
	}

	private void subscribeToEvent(final Event event) {
		MLog.d(TAG, "subscribe event=" + event.getName());
		LViS.getInstance().subscribe(event, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				MLog.d(TAG, "subscribe event=" + event.getName() + " onSuccess");
			}

			@Override
			public void onFailed(String error) {
				MLog.d(TAG, "subscribe event=" + event.getName() + " onFailed error=" + error);
				showError(error);
			}
		});
	}

	private void listenToEvent(final Event event) {
		MLog.d(TAG, "listen event=" + event.getName());
		event.registerCallback(new Event.Callback() {
			@Override
			public void onStateChanged(Event.State state) {
				MLog.d(TAG, "listen event=" + event.getName() + " onStateChanged state=" + state);
				handleEventState(state);
			}

			@Override
			public void onElementPublished(Element element) {
				MLog.d(TAG, "listen event=" + event.getName() + " onElementPublished element=" + element.getId());
				// A newly published element shows the latest vote if there is one; when
				// getCurrentPoll finds none, the screen is left as it is.
				FlexiPoll poll = getCurrentPoll(event);
				if (poll != null) {
					showVoteOpen(event, poll);
				}
			}

			@Override
			public void onElementUpdated(Element updatedElement) {
				MLog.d(TAG, "listen event=" + event.getName() + " onElementUpdated element=" + updatedElement.getId());
				FlexiPoll poll = getCurrentPoll(event);
				if (poll != null) {
					// Only an update to the current poll itself rebuilds the vote screen; updates
					// to other elements are ignored unless no vote is left.
					if (poll == updatedElement) {
						showVoteOpen(event, poll);
					}
				} else {
					showVoteClosed();
				}
			}

			@Override
			public void onElementRevoked(Element element) {
				MLog.d(TAG, "listen event=" + event.getName() + " onElementRevoked element=" + element.getId());
				Element currentElement = getCurrentElement();
				// A revoked element matters only if it is the one on screen; the newest remaining
				// vote replaces it, or the closed screen does.
				if (element == currentElement) {
					FlexiPoll poll = getCurrentPoll(event);
					if (poll != null) {
						showVoteOpen(event, poll);
					} else {
						showVoteClosed();
					}
				}
			}

			@Override
			public void onUpdated() {

			}
		});
	}

	private void attachExternalObserver(VoteFragment fragment) {
		fragment.externalObserver = new PollFragment.ExternalObserver() {
			@Override
			public void onElementStopped() {
				showVoteClosed();
			}
		};
	}

	/**
	 * Every state ends by hiding the progress indicator, so the screen chosen here becomes
	 * visible.
	 */
	private void handleEventState(Event.State state) {
		switch (state) {
			case UPCOMING:
				showVoteClosed();
				hideProgress();
				break;
			case ACTIVE:
				FlexiPoll poll = getCurrentPoll(event);
				// An active event shows the open vote only when the newest vote exists and has not
				// been stopped.
				if (poll != null && !poll.isStopped()) {
					showVoteOpen(event, poll);
				} else {
					showVoteClosed();
				}
				hideProgress();
				break;
			case FINISHED:
				showVoteClosed();
				// showVoteClosed already notifies Closed when it swaps in the closed screen.
				hideProgress();
				break;
		}
	}

	private Fragment getContainerFragment() {
		return getChildFragmentManager().findFragmentById(R.id.container);
	}

	private Element getCurrentElement() {
		Fragment fragment = getContainerFragment();
		Element element = null;
		// CompositeVoteFragment is a VoteFragment too, so both kinds yield their element; any
		// other child gives null.
		if (fragment != null && fragment instanceof VoteFragment) {
			VoteFragment pollFragment = (VoteFragment) fragment;
			element = pollFragment.getElement();
		}
		return element;
	}

	private List<FlexiPoll> getVoteElements(Event event) {
		// The hidden-elements preference counts as on only for a value that Boolean.valueOf reads
		// as true; empty or missing means off.
		String value = PrefsTools.readString("key_menu_show_hidden_elements");
		final boolean showHiddenElements = !TextUtils.isEmpty(value) ? Boolean.valueOf(value) : false;
		// The history is copied into a new list before it is filtered.
		List<Element> items = new ArrayList<>(event.getHistory());
		List<FlexiPoll> votes = new ArrayList<>();
		if (items.size() > 0) {
			for (Element element : items) {
				if (element instanceof FlexiPoll) {
					// Secret elements are dropped unless the preference is on; only plain or
					// composite vote polls are kept.
					boolean hideable = LViSBridge.Parser.isSecret(element);
					if (hideable) {
						if (hideable && !showHiddenElements) {
							continue;
						}
					}
					if (LViSBridge.isVoteElement(element) || LViSBridge.isCompositeVoteElement(element)) {
						votes.add((FlexiPoll) element);
					}
				}
			}
			Collections.sort(votes, new Comparator<Element>() {
				@Override
				public int compare(Element lhs, Element rhs) {
					// This sorts oldest-updated first, so getCurrentPoll's last item is the most
					// recently updated vote.
					return lhs.getUpdatedAt() < rhs.getUpdatedAt() ? -1 : (lhs.getUpdatedAt() > rhs.getUpdatedAt() ? 1 : 0);
				}
			});
		}
		return votes;
	}

	/**
	 * Returns the most recently updated vote, except that a composite part not marked as master
	 * yields null. For example, a master updated at 100 and a slave at 200 gives the slave as
	 * newest, so the result is null and callers show the closed screen.
	 */
	private FlexiPoll getCurrentPoll(Event event) {
		List<FlexiPoll> list = getVoteElements(event);
		FlexiPoll poll = list.size() > 0 ? list.get(list.size() - 1) : null;
		if (poll != null && LViSBridge.isCompositeVoteElement(poll) && !isMasterElement(poll)) {
			return null;
		}
		return poll;
	}

	public ReactFragment getDetailFragment() {
		return detailFragment;
	}

	public boolean isMasterElement(FlexiPoll element) {
		// Only a custom field equal to the exact string "true" marks a master.
		String is_master = LViSBridge.Parser.getCustomField(element, "is_master");
		return String.valueOf(true).equals(is_master);
	}

	/**
	 * Searches the votes of the event held in the field, keeping non-master composite votes whose
	 * group_by equals the given element's.
	 */
	public List<FlexiPoll> getSlaveElements(FlexiPoll element) {
		List<FlexiPoll> votes = getVoteElements(event);
		List<FlexiPoll> result = new ArrayList<>();
		String grouping = LViSBridge.Parser.getCustomField(element, "group_by");
		for (FlexiPoll vote : votes) {
			if (LViSBridge.isCompositeVoteElement(vote) && !isMasterElement(vote)) {
				String voteGrouping = LViSBridge.Parser.getCustomField(vote, "group_by");
				if (voteGrouping.equals(grouping)) {
					result.add(vote);
				}
			}
		}
		Collections.sort(result, new Comparator<Element>() {
			@Override
			public int compare(Element lhs, Element rhs) {
				// Parts are ordered by their numeric index field, so indexes "2" and "1" come out
				// as 1 then 2. If either index is not an integer the pair compares equal, and the
				// stable Collections.sort leaves them in their updatedAt order.
				String lhsIndexString = LViSBridge.Parser.getCustomField(lhs, "index");
				String rhsIndexString = LViSBridge.Parser.getCustomField(rhs, "index");
				if (DigitTools.isInteger(lhsIndexString) && DigitTools.isInteger(rhsIndexString)) {
					int lhsIndex = Integer.valueOf(lhsIndexString);
					int rhsIndex = Integer.valueOf(rhsIndexString);
					return lhsIndex - rhsIndex;
				}
				return 0;
			}
		});
		return result;
	}
}
