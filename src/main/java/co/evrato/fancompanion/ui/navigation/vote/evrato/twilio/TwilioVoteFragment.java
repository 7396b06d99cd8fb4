/*
 * Runs a vote screen that swaps child React fragments inside R.id.container: a registration form,
 * an open vote, or a closed placeholder. The choice depends on connectivity, a stored registration
 * ticket and the live state of an Event. onInit reads the ticket and, when one exists, posts it on
 * a background thread, then signs in through User.login. On success it marks the fragment
 * authenticated and replays setEvent, which either renders the event's current state or registers
 * callbacks and subscribes. Every UI change is posted to the UI thread and dropped when the
 * fragment is not added, and stateObserver hears Open or Closed whenever a vote or closed view is
 * shown.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.twilio;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
import co.evrato.fancompanion.ui.navigation.vote.evrato.BaseVoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.IEvratoVote;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteHelper;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteLogger;
import co.evrato.fancompanion.ui.topics.TopicsHelper;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.mercury.tools.AnimationTools;
import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.tools.SecurePrefsTools;

import java.util.Observer;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import uk.co.evrato.enmasse.util.ResultCallback;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.core.User;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.FlexiPoll;
import uk.co.evrato.lvis.model.elements.base.Element;

public class TwilioVoteFragment extends BaseVoteFragment implements IEvratoVote {

    public static final String TAG = TwilioVoteFragment.class.getSimpleName();

    /**
     * Injected in onAttach only when the component factory exists. It filters both events and
     * single elements by subscribed topics before anything is shown.
     */
    @Inject public TopicsHelper topicsHelper;

    private View progressView;

    /**
     * Keeps the last dialog built by showError, so a new error dismisses the previous one instead
     * of stacking dialogs.
     */
    private AlertDialog errorDialog;
    /**
     * Latest event handed to setEvent. It is stored even while unauthenticated, so a later
     * successful registration can replay it.
     */
    private Event event;
    /**
     * Stays false until the sign-in started by registerUserFromNative succeeds. Until then
     * setEvent only stores the event and renders nothing.
     */
    private boolean authenticated;

    /**
     * Whichever child React fragment was last put in the container, returned by getDetailFragment.
     * showProgress clears it when it removes that child.
     */
    private ReactFragment detailFragment;

    /**
     * Set through setStateListener and called with a null Observable and State.Open or
     * State.Closed.
     */
    private Observer stateObserver;

    /**
     * Yields an element only when the child in view is a VoteFragment, including its
     * CompositeVoteFragment subclass. With the closed or registration view showing it returns
     * null.
     */
    private Element getShowingVoteElement() {
        Fragment fragment = getShowingFragment();

        Element element = null;
        if (fragment != null && fragment instanceof VoteFragment) {
            element = ((VoteFragment) fragment).getElement();
        }

        return element;
    }

    @NotNull
    @Override
    public TopicsHelper getTopicsHelper() {
        return topicsHelper;
    }

    /**
     * Posted to the UI thread because callers include network and event callbacks. If the fragment
     * is detached the call does nothing.
     */
    private void hideProgress() {
        VoteLogger.log(TAG, "hideProgress");

        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimationTools.changeVisibilityWithAlpha(progressView, false);
                }
            });
        }
    }

    private void init() {
        VoteLogger.log(TAG, "// -----");

    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        // Injection runs before the view exists, so topicsHelper is ready by the time onInit or
        // setEvent use it. When the factory is null the field stays null.
        if (RMApplication.daggerComponentFactory != null) {
            RMApplication.daggerComponentFactory.initAppComponent().inject(this);
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        VoteLogger.log(TAG, "connectionChanged connected=" + connected);

        // Losing the connection shows the spinner and removes the current child view. Regaining it
        // reruns the whole onInit flow, including registration with the stored ticket.
        if (!connected) {
            showProgress();
        } else {
            onInit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evrato_vote_twillio, container, false);
    }

    @Override
    public void onInit() {
        // The placeholder flag from app setup wins over everything: when true, no ticket is read
        // and no sign-in is attempted.
        boolean showVoteClosed = AppSettings.getBoolean("show_vote_closed_placeholder");

        VoteLogger.log(TAG, "onInit showVotePlaceholder=" + showVoteClosed);

        if (showVoteClosed) {
            showVoteClosed();
        } else {
            String ticket = SecurePrefsTools.readString("key_registration_ticket");
            // TextUtils.isEmpty treats a missing and a blank ticket alike. Both lead to the
            // registration screen, which is also where a ticket cleared in registerUser ends up.
            boolean hasTicket = (!TextUtils.isEmpty(ticket));

            if (!hasTicket) {
                showVoteRegistration();
            } else {
                registerUserFromNative(ticket);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // showProgress and hideProgress fade this view, so it must be found before any connection
        // or state callback runs.
        progressView = view.findViewById(com.itv.doi.R.id.progress);

        init();
    }

    /**
     * Maps the event state to a view. UPCOMING and FINISHED show the closed placeholder. ACTIVE
     * shows the vote only when the event has a vote element that is not stopped. Any other state
     * falls through the switch and changes nothing.
     */
    private void handleEventState(Event.State state) {
        switch (state) {
            case UPCOMING:
                showVoteClosed();
                hideProgress();
                break;
            case ACTIVE:
                FlexiPoll element = VoteHelper.getVoteElement(event);
                // A stopped poll counts as closed even while the event itself is still active.
                if (element != null && !element.isStopped()) {
                    showVoteOpen(event, element);
                } else {
                    showVoteClosed();
                }

                hideProgress();

                VoteLogger.log(TAG, "handleEventState | will checkRunningVoteTriggerElement FROM case ACTIVE");
                // Runs after the view choice, passing this fragment as the IEvratoVote to act
                // on.
                checkRunningVoteTriggerElement(event, this);

                break;
            case FINISHED:
                showVoteClosed();
                // showVoteClosed reports Closed once its posted work runs.
                hideProgress();
                break;
        }
    }

    /**
     * Assigns the poll's public observer field, replacing any earlier one. When the poll reports
     * its element stopped, the closed view replaces it.
     */
    private void attachExternalObserver(VoteFragment fragment) {
        PollFragment.ExternalObserver observer = new PollFragment.ExternalObserver() {
            @Override
            public void onElementStopped() {
                showVoteClosed();
            }
        };
        fragment.externalObserver = observer;
    }

    private void listenToEvent(final Event event) {
        // When none of the event's topics are subscribed, no callbacks are registered. setEvent
        // still goes on to subscribe the event afterwards.
        if (!topicsHelper.hasSubscribedTopics(event)) {
            return;
        }

        VoteLogger.log(TAG, "listen event=" + event.getName());

        event.registerCallback(new Event.Callback() {
            @Override
            public void onElementPublished(Element element) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementPublished element=" + element.getId());

                if (!topicsHelper.hasSubscribedTopics(element, event)) {
                    return;
                }

                // Trigger elements never reopen the vote. Any other published element re-resolves
                // the event's current vote element and shows it unless it is stopped, which may
                // replace an already open vote.
                if (!LViSBridge.isVoteTriggerElement(element)) {
                    FlexiPoll voteElement = VoteHelper.getVoteElement(event);
                    if (voteElement != null && !voteElement.isStopped()) {
                        showVoteOpen(event, voteElement);
                    }
                }

                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementPublished");

                checkRunningVoteTriggerElement(event, TwilioVoteFragment.this);
            }

            @Override
            public void onElementRevoked(Element element) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementRevoked element=" + element.getId());

                // Compared by identity with the element in view. Only revoking that element falls
                // back to another vote element, or to the closed view when none is left.
                if (element == getShowingVoteElement()) {
                    FlexiPoll voteElement = VoteHelper.getVoteElement(event);
                    if (voteElement != null) {
                        showVoteOpen(event, voteElement);
                    } else {
                        showVoteClosed();
                    }
                }

                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementRevoked");

                checkRunningVoteTriggerElement(event, TwilioVoteFragment.this);
            }

            @Override
            public void onElementUpdated(Element element) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementUpdated element=" + element.getId());

                FlexiPoll voteElement = VoteHelper.getVoteElement(event);
                if (voteElement != null) {
                    // While the event still has a vote element, an update to some other element
                    // leaves the view alone. When the event has no vote element at all, the view
                    // is closed.
                    if (voteElement == element) {
                        showVoteOpen(event, voteElement);
                    }
                } else {
                    showVoteClosed();
                }

                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementUpdated");

                checkRunningVoteTriggerElement(event, TwilioVoteFragment.this);
            }

            @Override
            public void onStateChanged(Event.State state) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onStateChanged state=" + state);

                // For ACTIVE, handleEventState already runs the trigger check, so that state runs
                // it twice.
                handleEventState(state);

                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onStateChanged");

                checkRunningVoteTriggerElement(event, TwilioVoteFragment.this);
            }

            @Override
            public void onUpdated() {
            }
        });

    }

    /**
     * Entry point for the React registration screen. Unlike registerUserFromNative, success only
     * reports the login to the React bridge and neither sets authenticated nor replays setEvent.
     */
    public void registerUserFromReactNative(String ticket) {
        VoteLogger.log(TAG, "registerUserFromReactNative");

        registerUser(ticket, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                RMApplication.reactBridge.sendLoginSuccess();
            }

            @Override
            public void onFailure(String error) {
                showError(error);
                showVoteRegistration();
            }
        });

    }

    /**
     * The network call runs on a new thread, and callbacks fire from that thread or from
     * User.login's callback. For that reason every handler posts its UI work itself.
     */
    private void registerUser(final String ticket, final ResultCallback callback) {
        VoteLogger.log(TAG, "registerUser");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The URL is the configured base plus "/", the project uuid, and "/sign".
                    String url = AppSettings.getString("url_vote_registration_welcome_title") + "/" +
                            LViS.getInstance().getProjectUuid() + "/sign";

                    JSONObject params = new JSONObject();
                    params.put("ticket", ticket);

                    Pair<Integer, String> pair = HttpTools.httpPostExtra(url, params.toString());

                    int code = pair.first;
                    String result = pair.second;

                    VoteLogger.log(TAG, "registerUser result=" + code + " " + result);

                    // The body is parsed before the status is checked. A non-JSON body in either
                    // branch throws and ends in onFailure with the exception message.
                    JSONObject jsonObject = new JSONObject(result);

                    // For example, a 200 reply with user_id, timestamp and signature goes on to
                    // signIn. A 400 or 500 reply reads code and message and fails instead.
                    if (code < 400) {
                        String userId = jsonObject.getString("user_id");
                        long timestamp = jsonObject.getLong("timestamp");
                        String signature = jsonObject.getString("signature");

                        signIn(userId, timestamp, signature, callback);
                    } else {
                        String errorCode = jsonObject.getString("code");
                        String errorMessage = jsonObject.getString("message");

                        // For error code "16" the stored ticket is blanked, so the next onInit
                        // shows registration rather than retrying the same ticket.
                        if (errorCode.equals("16")) {
                            SecurePrefsTools.writeString("key_registration_ticket", "");
                        }

                        callback.onFailure(errorMessage);
                    }

                } catch (Exception e) {
                    // Missing JSON keys, network errors and parse errors all land here and reach
                    // the caller as a failure.
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });

        thread.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (event != null) event.registerCallback(null);
    }

    @Override
    public void setEvent(Event event) {
        VoteLogger.log(TAG, "setEvent event=" + ((event != null) ? event.getName() : "null") + " authenticated=" + authenticated);
        // The event set before no longer drives this screen.
        if (this.event != null && this.event != event) this.event.registerCallback(null);

        // Stored before the authentication check, so an early call is not lost and
        // registerUserFromNative can replay it.
        this.event = event;

        if (!authenticated) {
            return;
        }

        if (event == null) {
            showVoteClosed();
        } else {
            // An already subscribed event is rendered from its current state. Otherwise callbacks
            // are registered before subscribe is requested, so updates that follow the
            // subscription find them in place.
            if (event.isSubscribed()) {
                handleEventState(event.getState());
            } else {
                listenToEvent(event);
                subscribeEvent(event);
            }
        }
    }

    @Override
    public void setStateListener(Observer observer) {
        this.stateObserver = observer;
    }

    @Override
    public ReactFragment getDetailFragment() {
        return detailFragment;
    }

    /**
     * Replaces any open error dialog with a new one that cannot be cancelled. Only its OK button
     * dismisses it.
     */
    private void showError(final String error) {
        VoteLogger.log(TAG, "showError error=" + error);

        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                    }

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                    LayoutInflater inflater = getLayoutInflater();
                    alertDialogBuilder.setCancelable(false);
                    View view = inflater.inflate(R.layout.general_dialog, null);

                    TextView titleText = (TextView) view.findViewById(com.itv.doi.R.id.title);
                    TextView contentText = (TextView) view.findViewById(com.itv.doi.R.id.text);
                    Button okButton = (Button) view.findViewById(com.itv.doi.R.id.button);

                    titleText.setText(R.string.theme_localizable_error_string);
                    contentText.setText(error);
                    okButton.setText(R.string.theme_localizable_ok_string);

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            errorDialog.dismiss();
                        }
                    });

                    alertDialogBuilder.setView(view);

                    errorDialog = alertDialogBuilder.create();
                    // Window animation and background are set after create but before show, so
                    // they apply to the first appearance.
                    errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    errorDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                    errorDialog.show();

                    // Width is adjusted after show, once the dialog's window is on screen.
                    GlobalHelper.fixDialogWidth(getActivity(), errorDialog);
                }
            });
        }
    }

    private void showProgress() {
        VoteLogger.log(TAG, "showProgress");

        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimationTools.changeVisibilityWithAlpha(progressView, true);
                    // The current child is removed so no stale vote stays under the spinner.
                    // detailFragment is cleared only when a child was actually found.
                    Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);
                    if (fragment != null) {
                        getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                        detailFragment = null;
                    }
                }
            });
        }
    }

    @Override
    public void showVoteClosed() {
        VoteLogger.log(TAG, "showVoteClosed");

        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReactFragment fragment = new VoteClosedFragment();
                    fragment.setRootViewColor(android.R.color.transparent);
                    fragment.setAppSpecificOptions(((HomeActivity)getActivity()).getAppSpecificOptions());

                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    // Tagged replace of whatever child is showing. commitAllowingStateLoss lets
                    // this run after the activity saved its state, as network or event callbacks
                    // may do.
                    transaction.replace(R.id.container, fragment, VoteClosedFragment.class.getSimpleName());
                    transaction.commitAllowingStateLoss();

                    detailFragment = fragment;

                    stateObserver.update(null, State.Closed);
                }
            });
        }
    }

    @Override
    public void showVoteOpen(@NotNull Event event, @NotNull FlexiPoll element) {
        VoteLogger.log(TAG, "showVoteOpen event=" + event.getName() + " element=" + element.getId());

        // An element whose topics are not subscribed shows nothing and sends no Open notification,
        // leaving the current view in place.
        if (isAdded() && topicsHelper.hasSubscribedTopics(element, event)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoteFragment fragment;
                    // Composite elements get a CompositeVoteFragment that also receives the slave
                    // elements VoteHelper finds for this element in the event.
                    if (!LViSBridge.isCompositeVoteElement(element)) {
                        fragment = new VoteFragment();
                    } else {
                        fragment = new CompositeVoteFragment();
                        ((CompositeVoteFragment) fragment).setSlaveElements(VoteHelper.getSlaveElements(event, element));
                    }

                    fragment.setRootViewColor(android.R.color.transparent);

                    fragment.setAppSpecificOptions(((HomeActivity)getActivity()).getAppSpecificOptions());
                    fragment.setData(event, element);
                    fragment.setIsVote(true);

                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, fragment, VoteFragment.class.getSimpleName());
                    transaction.commitAllowingStateLoss();

                    detailFragment = fragment;

                    stateObserver.update(null, State.Open);

                    // Hooked up after the commit, so a stop reported by the poll later still
                    // switches this screen to closed.
                    attachExternalObserver(fragment);
                }
            });
        }

    }

    private void registerUserFromNative(String ticket) {
        VoteLogger.log(TAG, "registerUserFromNative");

        // On success authenticated flips and the stored event is replayed. A null event then
        // renders the closed view.
        registerUser(ticket, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                authenticated = true;
                setEvent(event);
            }

            @Override
            public void onFailure(String error) {
                showError(error);
                // On failure the message is shown and the user is sent back to the registration
                // form.
                showVoteRegistration();
            }
        });

    }

    private void showVoteRegistration() {
        VoteLogger.log(TAG, "showVoteRegistration");

        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    VoteRegistrationFragment fragment = new VoteRegistrationFragment();
                    // This component name selects which React registration screen the child
                    // renders.
                    fragment.setReactComponentName("VoteRegistrationTwilio");
                    fragment.setRootViewColor(android.R.color.transparent);
                    fragment.setAppSpecificOptions(((HomeActivity)getActivity()).getAppSpecificOptions());

                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, fragment, VoteRegistrationFragment.class.getSimpleName());
                    transaction.commitAllowingStateLoss();

                    detailFragment = fragment;
                }
            });
        }
    }

    private void signIn(String userId, long timestamp, String signature, final ResultCallback callback) {
        VoteLogger.log(TAG, "signIn" + "");

        // Success passes a null result upward. Any login failure is replaced by the generic
        // localized error text, so the login's own message never reaches the dialog.
        User.login(userId, timestamp, signature, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(getString(R.string.theme_localizable_generic_error_string));
            }
        });

    }

    private void subscribeEvent(final Event event) {
        VoteLogger.log(TAG, "subscribe event=" + event.getName());

        // A failed subscription only shows the error dialog. The current view and observer state
        // are left as they were.
        LViS.getInstance().subscribe(event, new uk.co.evrato.lvis.util.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                VoteLogger.log(TAG, "subscribe event=" + event.getName() + " onSuccess");
            }

            @Override
            public void onFailed(String error) {
                VoteLogger.log(TAG, "subscribe event=" + event.getName() + " onFailure error=" + error);
                showError(error);
            }
        });

    }

}
