/*
 * Runs the vote screen for one event behind a captcha-based registration, placing React child
 * fragments in R.id.container for registration, an open vote or a closed vote. onInit shows a
 * closed placeholder, shows the registration screen when no registration id is stored, or
 * registers again with the stored id. register posts to a signer URL on a worker thread, stores
 * the returned id and signs in through User.login. Only a successful registration sets
 * authenticated, which lets setEvent subscribe to the event and listen to it. Every UI change is
 * posted to the activity's UI thread and skipped when the fragment is not added, and each open or
 * closed change is reported to the observer given to setStateListener.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.captcha;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.injection.DaggerComponentFactory;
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

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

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

/**
 * Implements the IEvratoVote contract on top of BaseVoteFragment; the public fields below are
 * read and written both from UI runnables and from callbacks, and register's failure path calls
 * back on its own worker thread.
 */
public class CaptchaVoteFragment extends BaseVoteFragment implements IEvratoVote {

    public static final String TAG = CaptchaVoteFragment.class.getSimpleName();

    /**
     * Gate checked by setEvent; false until a register call succeeds through registerWithUserId or
     * registerWithToken, and this class never sets it back to false.
     */
    public boolean authenticated;
    /**
     * Last event passed to setEvent, stored even while not authenticated so the registration
     * success callback can replay it with setEvent(event); may be null.
     */
    public Event event;
    /**
     * Receives State.Open or State.Closed with a null Observable; the show methods and
     * handleEventState call update on it, so it is expected to be set through setStateListener
     * before they run.
     */
    public Observer stateListener;

    public View progressView;
    public View noConnectionView;
    /**
     * Child currently placed in R.id.container, or null after showProgress removes it; this is
     * what getDetailFragment returns.
     */
    public ReactFragment detailFragment;
    /**
     * Only one error dialog is tracked; showError dismisses the previous one before building a new
     * one.
     */
    public AlertDialog errorDialog;

    /**
     * Filled in onAttach; used to ignore published elements whose topics the user has not
     * subscribed to.
     */
    @Inject public TopicsHelper topicsHelper;

    public CaptchaVoteFragment() {
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        // Injection happens only when the application-wide factory exists; otherwise topicsHelper
        // stays null.
        DaggerComponentFactory daggerComponentFactory = RMApplication.daggerComponentFactory;
        if (daggerComponentFactory != null) {
            daggerComponentFactory.initAppComponent().inject(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evrato_vote_captcha, container, false);
    }

    /**
     * Only writes a separator line to the vote log each time the view is created; it does no
     * setup.
     */
    public final void init() {
        VoteLogger.log(TAG, "// -----");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both overlays are looked up once here and toggled later by showProgress, hideProgress
        // and the no-connection helpers.
        progressView = view.findViewById(com.itv.doi.R.id.progress);
        noConnectionView = view.findViewById(R.id.screen_no_connection);

        if (RMApplication.isTablet) {
            noConnectionView.setBackgroundResource(R.drawable.vote_background_tablet);
        } else {
            noConnectionView.setBackgroundResource(R.drawable.vote_background_phone);
        }

        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (event != null) event.registerCallback(null);
    }

    /**
     * Non-subscribed events get their callback registered before the subscribe request, so it is
     * already in place when the subscription reports back; subscribed events are drawn straight
     * from their current state, and a null event shows the closed screen.
     */
    @Override
    public void setEvent(Event event) {
        String eventName = event != null ? event.getName() : "null";
        VoteLogger.log(TAG, "setEvent event=" + eventName + " authenticated=" + authenticated);
        // The event set before no longer drives this screen.
        if (this.event != null && this.event != event) this.event.registerCallback(null);

        this.event = event;

        // Returning here still leaves the event stored; the register success callback calls
        // setEvent again with it.
        if (!authenticated) {
            // Not authenticated yet
            // Called again once the registration has succeeded
            return;
        }

        if (event != null) {
            if (event.isSubscribed()) {
                handleEventState(event.getState());
            } else {
                listenToEvent(event);
                subscribeEvent(event);
            }
        } else {
            showVoteClosed();
        }
    }

    /**
     * UPCOMING and FINISHED both show the closed screen. ACTIVE shows the vote only when
     * VoteHelper finds a poll that is not stopped, then runs checkRunningVoteTriggerElement. A
     * state matched by none of these cases changes nothing.
     */
    public final void handleEventState(Event.State state) {
        switch (state) {
            case UPCOMING:
                showVoteClosed();
                hideProgress();
                break;
            case ACTIVE:
                FlexiPoll voteElement = VoteHelper.getVoteElement(event);
                if (voteElement != null && !voteElement.isStopped()) {
                    showVoteOpen(event, voteElement);
                } else {
                    showVoteClosed();
                }
                hideProgress();

                VoteLogger.log(TAG, "handleEventState | will checkRunningVoteTriggerElement FROM case ACTIVE");
                checkRunningVoteTriggerElement(event, this);
                break;
            case FINISHED:
                showVoteClosed();
                hideProgress();
                break;
        }
    }

    /**
     * Used when the connection drops. It fades in the progress overlay, shows the no-connection
     * screen and removes whatever child is in R.id.container, clearing detailFragment to match.
     * commitAllowingStateLoss lets the removal go through even after the activity has saved its
     * state.
     */
    public final void showProgress() {
        VoteLogger.log(TAG, "showProgress");
        if (!isAdded()) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimationTools.changeVisibilityWithAlpha(progressView, true);
                showNoConnection();

                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);
                if (fragment != null) {
                    getChildFragmentManager()
                            .beginTransaction()
                            .remove(fragment)
                            .commitAllowingStateLoss();

                    detailFragment = null;
                }
            }
        });
    }


    /**
     * Undoes only the overlays set by showProgress; the container is refilled by the show methods,
     * not here.
     */
    public final void hideProgress() {
        VoteLogger.log(TAG, "hideProgress");
        if (!isAdded()) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimationTools.changeVisibilityWithAlpha(progressView, false);
                hideNoConnection();
            }
        });
    }


    /**
     * The null check covers calls made before onViewCreated has looked up the view.
     */
    public final void showNoConnection() {
        if (noConnectionView != null) {
            noConnectionView.setVisibility(View.VISIBLE);
        }
    }

    public final void hideNoConnection() {
        if (noConnectionView != null) {
            noConnectionView.setVisibility(View.GONE);
        }
    }

    @Override
    public ReactFragment getDetailFragment() {
        return detailFragment;
    }

    @Override
    public void setStateListener(Observer stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Going offline shows the progress and no-connection state. Coming back online reruns onInit,
     * which registers again with the stored id, or shows registration, and then replays the stored
     * event.
     */
    @Override
    public void onConnectionChanged(boolean isOnline) {
        VoteLogger.log(TAG, "connectionChanged connected=" + isOnline);

        if (!isOnline) {
            showProgress();
            return;
        }

        onInit(); // Initialise again once back online
    }

    @Override
    public void onInit() {
        // When this setup flag is on, registration is skipped entirely, so authenticated stays
        // false and setEvent never subscribes.
        boolean showVotePlaceholder = AppSettings.getBoolean("show_vote_closed_placeholder");
        VoteLogger.log(TAG, "onInit showVotePlaceholder=" + showVotePlaceholder);

        if (showVotePlaceholder) {
            showVoteClosed();
            return;
        }

        // A non-empty value was written by an earlier successful register call and is reused
        // without a new captcha; a missing or empty value sends the user to the registration
        // screen.
        String ticket = SecurePrefsTools.readString("key_registration_ticket");
        if (TextUtils.isEmpty(ticket)) {
            showVoteRegistration();
        } else {
            registerWithUserId(ticket);
        }
    }

    /**
     * Puts the React registration component into the container and records it as detailFragment.
     * The activity is cast to HomeActivity for its app options, so this fragment has to be hosted
     * by a HomeActivity, as in the other show methods.
     */
    public final void showVoteRegistration() {
        VoteLogger.log(TAG, "showVoteRegistration");
        if (!isAdded()) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                VoteRegistrationFragment fragment = new VoteRegistrationFragment();
                fragment.setReactComponentName("VoteRegistrationCaptcha");
                fragment.setRootViewColor(android.R.color.transparent);
                fragment.setAppSpecificOptions(((HomeActivity) getActivity()).getAppSpecificOptions());

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment, VoteRegistrationFragment.class.getSimpleName());
                transaction.commitAllowingStateLoss();

                detailFragment = fragment;
            }
        });
    }

    /**
     * Composite polls get a CompositeVoteFragment that carries their slave elements from
     * VoteHelper, and every other poll gets a plain VoteFragment. The new child replaces the
     * current one, Open is reported, and an external observer is attached so the poll's own stop
     * notice switches to the closed screen.
     */
    @Override
    public void showVoteOpen(@NotNull Event event, @NotNull FlexiPoll voteElement) {
        VoteLogger.log(TAG, "showVoteOpen event=" + event.getName() + " element=" + voteElement.getId());
        if (!isAdded()) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VoteFragment fragment;

                if (LViSBridge.isCompositeVoteElement(voteElement)) {
                    CompositeVoteFragment cFragment = new CompositeVoteFragment();
                    fragment = cFragment;

                    // Pass the slave elements of the composite vote
                    cFragment.setSlaveElements(VoteHelper.getSlaveElements(event, voteElement));
                } else {
                    fragment = new VoteFragment();
                }

                fragment.setRootViewColor(android.R.color.transparent);
                fragment.setAppSpecificOptions(((HomeActivity) getActivity()).getAppSpecificOptions());
                fragment.setData(event, voteElement);
                fragment.setIsVote(true);

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment, VoteFragment.class.getSimpleName());
                transaction.commitAllowingStateLoss();

                detailFragment = fragment;
                stateListener.update(null, State.Open);

                attachExternalObserver(fragment);
            }
        });
    }

    /**
     * Builds a new VoteClosedFragment on every call, even when one is already showing, and reports
     * Closed each time.
     */
    @Override
    public void showVoteClosed() {
        VoteLogger.log(TAG, "showVoteClosed");
        if (!isAdded()) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReactFragment fragment = new VoteClosedFragment();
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

    /**
     * Registers again with the stored id. On success it sets authenticated and replays the stored
     * event. On failure it shows the error and falls back to registration; both of those calls
     * post to the UI thread themselves, so a failure from register's worker thread is handled.
     */
    public final void registerWithUserId(String userId) {
        VoteLogger.log(TAG, "registerWithUserId");

        register(userId, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                authenticated = true;
                setEvent(event); // Call it once the auth is done
            }

            @Override
            public void onFailure(String error) {
                showError(error);
                showVoteRegistration();
            }
        });
    }

    /**
     * Logs in with the id, timecode and signature from the signer response. Success passes null
     * on, and any login error is replaced by the generic localized error string.
     */
    public final void signIn(String id,
                               long timecode,
                               String signature,
                               final ResultCallback callback) {

        VoteLogger.log(TAG, "signIn" + "");

        User.login(id, timecode, signature, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(getString(R.string.theme_localizable_generic_error_string));
            }
        });
    }

    /**
     * Every callback ends with checkRunningVoteTriggerElement. onStateChanged first calls
     * handleEventState, which for ACTIVE already runs that check, so in that case it runs twice.
     */
    public final void listenToEvent(final Event event) {
        VoteLogger.log(TAG, "listen event=" + event.getName());

        event.registerCallback(new Event.Callback() {
            @Override
            public void onStateChanged(Event.State state) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onStateChanged state=" + state);
                handleEventState(state);

                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onStateChanged");
                checkRunningVoteTriggerElement(event, CaptchaVoteFragment.this);
            }

            @Override
            public void onElementPublished(Element element) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementPublished element=" + element.getId());
                // Elements outside the user's subscribed topics are ignored completely, including
                // the trigger check.
                if (!topicsHelper.hasSubscribedTopics(element, event)) return;

                // A non-trigger element causes the current vote element to be reloaded and shown
                // when it is not stopped; trigger elements only go through the check below.
                if (!LViSBridge.isVoteTriggerElement(element)) {
                    FlexiPoll voteElement = VoteHelper.getVoteElement(event);
                    if (voteElement != null && !voteElement.isStopped()) {
                        showVoteOpen(event, voteElement);
                    }
                }

                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementPublished");
                checkRunningVoteTriggerElement(event, CaptchaVoteFragment.this);
            }

            @Override
            public void onElementUpdated(Element element) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementUpdated element=" + element.getId());

                // The vote is redrawn only when the updated element is the current vote element
                // itself, compared by reference. Updates to other elements leave the screen alone,
                // and no vote element at all closes it.
                FlexiPoll voteElement = VoteHelper.getVoteElement(event);
                if (voteElement != null) {
                    if (voteElement == element) {
                        showVoteOpen(event, voteElement);
                    }
                } else {
                    showVoteClosed();
                }

                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementUpdated");
                checkRunningVoteTriggerElement(event, CaptchaVoteFragment.this);
            }

            @Override
            public void onElementRevoked(Element element) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementRevoked element=" + element.getId());
                // Acts only when the revoked element is the one on screen. It then shows the next
                // vote element, or the closed screen when none is left.
                if (element == getShowingVoteElement()) {
                    FlexiPoll voteElement = VoteHelper.getVoteElement(event);
                    if (voteElement != null) {
                        showVoteOpen(event, voteElement);
                    } else {
                        showVoteClosed();
                    }
                }

                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementRevoked");
                checkRunningVoteTriggerElement(event, CaptchaVoteFragment.this);
            }

            @Override
            public void onUpdated() {
            }
        });
    }

    /**
     * Success is only logged; the display changes only through the callbacks set up in
     * listenToEvent. A failure shows the error dialog.
     */
    public final void subscribeEvent(final Event event) {
        VoteLogger.log(TAG, "subscribe event=" + event.getName());

        LViS.getInstance().subscribe(event, new uk.co.evrato.lvis.util.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                VoteLogger.log(TAG, "subscribe event=" + event.getName() + " onSuccess");
            }

            @Override
            public void onFailed(String error) {
                VoteLogger.log(TAG, "subscribe event=" + event.getName() + " onFailure error=" + error);
                showError(error);
            }
        });
    }


    /**
     * Does the network work on a new thread, so callback.onFailure on the error paths runs off the
     * main thread. registerPath, either a captcha token or the stored id, is appended as-is to the
     * signer URL from AppSettings.
     */
    public final void register(String registerPath, final ResultCallback callback) {
        VoteLogger.log(TAG, "register");

        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token or ticket is appended to the captcha signer url
                    String signerUrl = AppSettings.getString("android_recaptcha_signer_url") + registerPath;
                    // The request body is always an empty JSON object; the only input the server
                    // gets is the path suffix.
                    String params = new JSONObject().toString();

                    // The pair holds the HTTP status code first and the response body second.
                    Pair<Integer, String> pair = HttpTools.httpPostExtra(signerUrl, params);
                    int code = pair.first;
                    String result = pair.second;
                    VoteLogger.log(TAG, "register result: " + code);

                    // The body is parsed before the status check, so a non-JSON error body throws
                    // and ends in the catch block with the parser's message rather than the raw
                    // body.
                    JSONObject jsonResult = new JSONObject(result);
                    // Status 400 or above, or success false, fails with the raw body as the
                    // message. For example, code 200 with success true, id "a", timecode 5 and
                    // signature "s" stores "a" and then calls signIn("a", 5, "s", callback).
                    if (code >= 400 || !jsonResult.getBoolean("success")) {
                        callback.onFailure(result);
                        return;
                    }

                    // Get the composite id string to send to the vote api endpoint
                    String id = jsonResult.getString("id");
                    // Get timecode to send to the vote login api enpoint
                    long timecode = jsonResult.getLong("timecode");
                    // Get timecode signature to send to the vote login api endpoint
                    String signature = jsonResult.getString("signature");

                    // Write user id to secure preferences
                    SecurePrefsTools.writeString("key_registration_ticket", id);

                    // Signin
                    signIn(id, timecode, signature, callback);

                } catch (Exception e) {
                    // Any network, parsing or missing-key exception is reported through the
                    // callback, using its message or its toString when the message is null.
                    e.printStackTrace();
                    String errMsg = e.getMessage() != null ? e.getMessage() : e.toString();
                    callback.onFailure(errMsg);
                }
            }
        })).start();
    }

    /**
     * Replaces any visible error dialog with a non-cancelable one built from general_dialog, which
     * only its button closes. The text is the raw error, which from register can be the whole
     * server response body. GlobalHelper adjusts the dialog width only after show.
     */
    public final void showError(final String error) {
        VoteLogger.log(TAG, "showError error=" + error);

        if (!isAdded()) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getLayoutInflater();
                builder.setCancelable(false);
                View v = inflater.inflate(R.layout.general_dialog, null);

                TextView title = (TextView) v.findViewById(com.itv.doi.R.id.title);
                TextView text = (TextView) v.findViewById(com.itv.doi.R.id.text);
                Button button = (Button) v.findViewById(com.itv.doi.R.id.button);

                title.setText(R.string.theme_localizable_error_string);
                text.setText(error);
                button.setText(R.string.theme_localizable_ok_string);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // errorDialog here is the dialog built in this same run, because the field
                        // is assigned before the button can be clicked.
                        errorDialog.dismiss();
                    }
                });
                builder.setView(v);
                errorDialog = builder.create();
                errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                errorDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                errorDialog.show();

                GlobalHelper.fixDialogWidth(getActivity(), errorDialog);
            }
        });
    }

    /**
     * When the showing poll reports that its element stopped, the screen switches to the closed
     * state.
     */
    public final void attachExternalObserver(VoteFragment fragment) {
        fragment.externalObserver = new PollFragment.ExternalObserver() {
            @Override
            public void onElementStopped() {
                showVoteClosed();
            }
        };
    }

    /**
     * Returns an element only when the showing child is a VoteFragment, which includes
     * CompositeVoteFragment. Registration or closed screens give null, so onElementRevoked then
     * does nothing.
     */
    public final Element getShowingVoteElement() {
        Fragment fragment = getShowingFragment();
        if (fragment != null && fragment instanceof VoteFragment) {
            return ((VoteFragment) fragment).getElement();
        }
        return null;
    }

    @NotNull
    @Override
    public TopicsHelper getTopicsHelper() {
        return topicsHelper;
    }

    /**
     * Asks SafetyNet reCAPTCHA using the site key from AppSettings, and a non-empty token goes to
     * registerWithToken. An empty token or a failure is only logged, with ApiException status
     * codes turned into their names, and nothing is shown to the user.
     */
    public void showVoteRegistrationCaptcha() {
        SafetyNet.getClient(getActivity()).verifyWithRecaptcha(AppSettings.getString("android_recaptcha_site_key"))
                .addOnSuccessListener(new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                    @Override
                    public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                        // Indicates communication with reCAPTCHA service was
                        // successful.
                        String userResponseToken = response.getTokenResult();
                        if (!userResponseToken.isEmpty()) {
                            // Received captcha token.
                            // This token still needs to be validated on the attestation server
                            // to make sure that it was not a replay.
                            Log.d(TAG, "onSuccess userResponseToken received");

                            registerWithToken(userResponseToken);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (e instanceof ApiException) {
                            // An error occurred when communicating with the
                            // reCAPTCHA service. Refer to the status code to
                            // handle the error appropriately.
                            ApiException apiException = (ApiException) e;
                            int statusCode = apiException.getStatusCode();
                            Log.e(TAG, "Error: " + CommonStatusCodes
                                    .getStatusCodeString(statusCode));
                        } else {
                            // A different, unknown type of error occurred.
                            Log.e(TAG, "Error: " + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Handles the outcome the same way as registerWithUserId but sends the fresh captcha token. On
     * success register stores the returned id, so later onInit calls take the registerWithUserId
     * path instead.
     */
    public final void registerWithToken(String token) {
        VoteLogger.log(TAG, "registerWithToken");

        register(token, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                authenticated = true;
                setEvent(event); // Call it once the auth is done
            }

            @Override
            public void onFailure(String error) {
                showError(error);
                showVoteRegistration();
            }
        });
    }

}
