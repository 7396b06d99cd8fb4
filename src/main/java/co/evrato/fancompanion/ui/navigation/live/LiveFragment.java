/*
 * Runs the live tab for one followed event, starting on a progress screen and then switching among
 * a countdown, an info screen and an element screen as the event's state and content change.
 * setEvent registers an Event.Callback and subscribes through LViS. The callback's handlers reach
 * the show methods, which move the work onto the UI thread and only act while the fragment is
 * added. An element is shown either in a type-specific React detail fragment or, for SSTO
 * elements, in a web view fragment in its own container. Each of these is tracked as a
 * fragment/element pair that the matching remove method clears together. One CountDownTimer drives
 * the countdown text; it is stopped on pause and restarted on resume while the event is upcoming.
 */
package co.evrato.fancompanion.ui.navigation.live;

import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.react.ui.elements.AuditionGameFragment;
import co.evrato.fancompanion.react.ui.elements.LiveGameFragment;
import co.evrato.fancompanion.react.ui.elements.LiveGameResultsFragment;
import co.evrato.fancompanion.react.ui.elements.PollFragment;
import co.evrato.fancompanion.react.ui.elements.PredictionFragment;
import co.evrato.fancompanion.react.ui.elements.QuizFragment;
import co.evrato.fancompanion.react.ui.elements.RankingPollFragment;
import co.evrato.fancompanion.react.ui.elements.Rater2Fragment;
import co.evrato.fancompanion.react.ui.elements.RaterFragment;
import co.evrato.fancompanion.react.ui.elements.SixthSenseAuditions;
import co.evrato.fancompanion.react.ui.elements.SixthSenseSemi;
import co.evrato.fancompanion.react.ui.elements.SwingometerFragment;
import co.evrato.fancompanion.react.ui.elements.SwiperFragment;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.misc.AdvancedWebviewFragment;
import co.evrato.fancompanion.util.PointsHelper;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.DateTimeTools;
import co.evrato.mercury.tools.PopupTools;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.ResultCallback;

public class LiveFragment extends Fragment {
    enum InfoScreenType {
        NO_ELEMENTS,
        NO_EVENTS
    }

    private final static String logTag = "LiveFragment";

    /**
     * Whole seconds last written to the countdown text, so that onTick redraws only when the
     * displayed second changes.
     */
    private int lastCountdownSeconds = 0;

    private View progressView;
    private View countdownScreen;
    private View infoScreen;

    private TextView infoTitleView;
    private TextView infoSubtitleView;
    private TextView countdownView;
    private ImageView backgroundView;

    private CountDownTimer countdownTimer;

    private Event currentEvent;

    /**
     * Set together with shownElement in showElementFragment and cleared together with it in
     * removeDetailFragment.
     */
    private BaseReactFragment detailFragment;
    private Element shownElement;

    /**
     * Paired with sstoElement in the same way; both are null whenever no SSTO overlay is showing.
     */
    private AdvancedWebviewFragment sstoFragment;
    private Element sstoElement;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen by the app-wide tablet flag.
        return inflater.inflate((RMApplication.isTablet) ? R.layout.fragment_live_tablet : R.layout.fragment_live, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        progressView = view.findViewById(R.id.progress);
        countdownScreen = view.findViewById(R.id.countdown_screen);
        infoScreen = view.findViewById(R.id.info_screen);
        infoTitleView = (TextView)view.findViewById(R.id.info_title);
        infoSubtitleView = (TextView)view.findViewById(R.id.info_subtitle);
        countdownView = (TextView)view.findViewById(R.id.countdown);
        backgroundView = (ImageView)view.findViewById(R.id.background);
        TextView titleView = (TextView)view.findViewById(R.id.title);

        // A tap on the background opens the configured clickthrough URL, inside the app when the
        // target setting is "internal" and externally otherwise, then logs which screen was
        // tapped.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String countdownClickthroughUrl = AppSettings.getString("countdown_clickthrough");
                if ("internal".equals(AppSettings.getString("countdown_click_target"))) {
                    UrlTools.openUrlInternally(getActivity(), countdownClickthroughUrl, R.color.colorPrimary);
                } else {
                    UrlTools.openUrlExternally(getActivity(), countdownClickthroughUrl);
                }
                // The label is "Countdown" while the countdown is visible. Otherwise the info
                // title text tells the NO_ELEMENTS screen, which uses countdown_zero_title, apart
                // from the NO_EVENTS screen.
                String clickedElementTitle = (countdownScreen.getVisibility() == View.VISIBLE) ?
                        "Countdown" : infoTitleView.getText().toString().equals(AppSettings.getString("countdown_zero_title")) ?
                        "Countdown zero" : "No TX scheduled";
                RMApplication.globalTracker.trackEvent(GATracker.Category.LIVE, GATracker.Action.CLICK, clickedElementTitle);
            }
        });
        titleView.setText(AppSettings.getString("countdown_title"));
        // The progress screen stays up until setEvent picks a screen.
        showProgressScreen();
    }

    @Override public void onPause() {
        super.onPause();
        // Stopping on pause keeps the timer from ticking while the fragment is not visible;
        // onResume starts it again only for an upcoming event.
        stopCountdownTimer();
    }

    @Override public void onResume() {
        super.onResume();
        if (currentEvent != null && currentEvent.getState() == Event.State.UPCOMING)
            startCountdownTimer();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Replaces this fragment's callback with null so the event no longer calls into a
        // destroyed fragment.
        if (currentEvent != null) currentEvent.registerCallback(null);
    }

    public void setEvent(final Event event) {
        MLog.d(logTag, "setEvent event=" + ((event != null) ? event.getName() : "null"));
        // The event followed before no longer drives this screen.
        if (currentEvent != null) currentEvent.registerCallback(null);
        currentEvent = event;
        // Only a prolonged event is followed. A null or non-prolonged event goes straight to the
        // NO_EVENTS info screen.
        if (currentEvent != null && currentEvent.isProlonged()) {
            listenToEvent(currentEvent);
            subscribeToEvent(currentEvent);
        } else {
            showInfoScreen(InfoScreenType.NO_EVENTS);
        }
    }

    public Event getEvent() {
        return currentEvent;
    }

    private void subscribeToEvent(final Event event) {
        MLog.d(logTag, "subscribe event=" + event.getName());
        LViS.getInstance().subscribe(event, new ResultCallback() {
            @Override public void onSuccess(Object result) {
                MLog.d(logTag, "subscribe event=" + event.getName() + " onSuccess");
            }

            @Override public void onFailed(String error) {
                MLog.d(logTag, "subscribe event=" + event.getName() + " onFailed error=" + error);
                // A failed subscription only shows a toast; the current screen is left as it is.
                showError(error);
            }
        });
    }

    private void listenToEvent(final Event event) {
        MLog.d(logTag, "listen event=" + event.getName());
        event.registerCallback(new Event.Callback() {
            @Override public void onUpdated() {
                // The isAdded check matters because getActivity returns null once the fragment is
                // detached.
                if (isAdded()) getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // An update to an upcoming event restarts the timer, so a changed start
                        // time is picked up.
                        if (event.getState() == Event.State.UPCOMING) {
                            stopCountdownTimer();
                            startCountdownTimer();
                        }
                    }
                });
            }

            @Override public void onStateChanged(Event.State newState) {
                MLog.d(logTag, "listen event=" + event.getName() + " onStateChanged state=" + newState);
                // These cases call the show methods directly; each of them moves its work onto the
                // UI thread itself.
                switch (newState) {
                    case UPCOMING:
                        showCountdownScreen();
                        break;
                    case ACTIVE:
                        showLatestElement(event);
                        if (isAdded()) ((HomeActivity)getActivity()).changeLiveTabIndicatorVisibility(true);
                        break;
                    case FINISHED:
                        showInfoScreen(InfoScreenType.NO_EVENTS);
                        // Clearing the event means onResume will not restart the timer, and
                        // startCountdownTimer would compute a zero duration.
                        currentEvent = null;
                        if (isAdded()) ((HomeActivity)getActivity()).changeLiveTabIndicatorVisibility(false);
                        break;
                    default:
                        break;
                }
            }

            @Override public void onElementPublished(final Element element) {
                MLog.d(logTag, "listen event=" + event.getName() + " onElementPublished element=" + element.getId());
                if (isAdded()) getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        showLatestElement(event);
                        // A newly published non-SSTO element closes any SSTO overlay. An SSTO
                        // element instead reaches showSSTOFragment through showLatestElement.
                        if (!LViSBridge.isSSTOElement(element))
                            removeSSTOFragment();
                    }
                });
            }

            @Override public void onElementUpdated(final Element element) {
                MLog.d(logTag, "listen event=" + event.getName() + " onElementUpdated element=" + element.getId());
                if (isAdded()) getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // Passing true rebuilds the detail fragment even when the element is
                        // already shown, so it receives the updated data. This happens only while
                        // the event is active.
                        if (event.getState() == Event.State.ACTIVE && !LViSBridge.isSSTOElement(element)) {
                            showElementFragment(element, true);
                            removeSSTOFragment();
                        }
                    }
                });
            }

            @Override public void onElementRevoked(final Element element) {
                MLog.d(logTag, "listen event=" + event.getName() + " onElementRevoked element=" + element.getId());
                if (isAdded()) getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        boolean refreshElements = false;
                        // The comparison is by identity. Clearing shownElement stops
                        // showElementFragment from short-circuiting, so the latest element is
                        // shown afresh. A revoked element that matches neither pair changes
                        // nothing.
                        if (element == shownElement) {
                            shownElement = null;
                            refreshElements = true;
                        } else if (element == sstoElement) {
                            removeSSTOFragment();
                            refreshElements = true;
                        }
                        if (refreshElements) showLatestElement(event);
                    }
                });
            }
        });
    }

    private void showLatestElement(Event event) {
        MLog.d(logTag, "showElementScreenOrNoElementsScreen event=" + event.getName());
        // A copy of the history is taken before it is read. The starting pick is the last entry;
        // another entry wins only with a strictly greater updatedAt, so ties keep the earlier
        // pick. For updatedAt values [5, 9, 7], the start is 7 and 9 wins. An empty history shows
        // the NO_ELEMENTS screen.
        List<Element> elements = new ArrayList<>(event.getHistory());
        if (elements.size() > 0) {
            Element element = elements.get(elements.size() - 1);
            for (Element e : elements) {
                if (e.getUpdatedAt() > element.getUpdatedAt())
                    element = e;
            }
            showElement(element);
        } else
            showInfoScreen(InfoScreenType.NO_ELEMENTS);
    }

    private void startCountdownTimer() {
        MLog.d(logTag, "startCountdownTimer");
        // The delta is server time minus local time. The duration below therefore works out to the
        // start time minus the current server time. For example, startAt 1000 s at server time
        // 995000 ms gives 5000 ms.
        final long countdownDelta = LViS.getInstance().getServerTime() - System.currentTimeMillis();
        final long countdownDurationInMillis = currentEvent != null ? (currentEvent.getStartAt() * 1000L) - countdownDelta - System.currentTimeMillis() : 0;
        // Long division truncates before Math.round sees the value, so 5999 ms becomes 5 s. A
        // start time already passed gives a negative duration, and CountDownTimer then calls
        // onFinish at once.
        long durationSeconds = Math.round(countdownDurationInMillis / 1000);
        // A running timer is cancelled first, so two timers never run at once.
        stopCountdownTimer();
        countdownTimer = new CountDownTimer(durationSeconds * 1000, 1000) {
            @Override public void onTick(long millisUntilFinished) {
                // Milliseconds are truncated to whole seconds, so 4999 ms shows as 4.
                int currentSeconds = (int)(millisUntilFinished / 1000);
                if (currentSeconds != lastCountdownSeconds) {
                    lastCountdownSeconds = currentSeconds;
                    showCountdownText(lastCountdownSeconds);
                }
            }

            @Override public void onFinish() {
                // Shows zero, then the countdown-zero info screen (NO_ELEMENTS), which waits for
                // the first element.
                showCountdownText(0);
                showInfoScreen(InfoScreenType.NO_ELEMENTS);
            }
        }.start();
    }

    private void stopCountdownTimer() {
        MLog.d(logTag, "stopCountdownTimer");
        if (countdownTimer != null) countdownTimer.cancel();
    }

    private void showCountdownText(final long seconds) {
        // Posting to the view makes the text update run on the UI thread, whichever thread the
        // call came from.
        if (isAdded()) countdownView.post(new Runnable() {
            @Override public void run() {
                countdownView.setText(DateTimeTools.convertSecondsToHMmSs(seconds));
            }
        });
    }

    private void showProgressScreen() {
        MLog.d(logTag, "showProgressScreen");
        progressView.setVisibility(View.VISIBLE);
        infoScreen.setVisibility(View.GONE);
        countdownScreen.setVisibility(View.GONE);
        // Resource id 0 clears the background image.
        backgroundView.setImageResource(0);
        removeDetailFragment();
        removeSSTOFragment();
    }

    private void showInfoScreen(final InfoScreenType infoScreenType) {
        final boolean isTablet = RMApplication.isTablet;
        MLog.d(logTag, "showInfoScreen infoScreenType=" + infoScreenType);
        if (isAdded()) getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                progressView.setVisibility(View.GONE);
                countdownScreen.setVisibility(View.GONE);
                infoScreen.setVisibility(View.VISIBLE);
                // Every info screen stops the countdown and removes both the detail and the SSTO
                // fragments.
                stopCountdownTimer();
                removeDetailFragment();
                removeSSTOFragment();
                switch (infoScreenType) {
                    case NO_ELEMENTS:
                        infoTitleView.setText(AppSettings.getString("countdown_zero_title"));
                        infoSubtitleView.setText(AppSettings.getString("countdown_zero_subtitle"));
                        // Both info types load the same background image setting; only their title
                        // and subtitle differ.
                        final String imageUrlZero = AppSettings.getString(isTablet ? "no_tx_tablet_img" : "no_tx_mobile_img");
                        if (!TextUtils.isEmpty(imageUrlZero)) backgroundView.post(new Runnable() {
                            @Override public void run() {
                                Picasso.with(getActivity()).load(UrlTools.fixUrl(imageUrlZero)).into(backgroundView);
                            }
                        });
                        break;
                    case NO_EVENTS:
                        infoTitleView.setText(AppSettings.getString("no_tx_title"));
                        infoSubtitleView.setText(AppSettings.getString("no_tx_subtitle"));
                        final String imageUrl = AppSettings.getString(isTablet ? "no_tx_tablet_img" : "no_tx_mobile_img");
                        if (!TextUtils.isEmpty(imageUrl)) backgroundView.post(new Runnable() {
                            @Override public void run() {
                                Picasso.with(getActivity()).load(UrlTools.fixUrl(imageUrl)).into(backgroundView);
                            }
                        });
                        break;
                }
            }
        });
    }

    private void showCountdownScreen() {
        MLog.d(logTag, "showCountdownScreen");
        if (isAdded()) getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                progressView.setVisibility(View.GONE);
                infoScreen.setVisibility(View.GONE);
                countdownScreen.setVisibility(View.VISIBLE);
                boolean isTablet = RMApplication.isTablet;
                final String imageUrl = AppSettings.getString(isTablet ? "no_tx_tablet_img" : "no_tx_mobile_img");
                if (!TextUtils.isEmpty(imageUrl)) backgroundView.post(new Runnable() {
                    @Override public void run() {
                        Picasso.with(getActivity()).load(UrlTools.fixUrl(imageUrl)).into(backgroundView);
                    }
                });
                removeDetailFragment();
                removeSSTOFragment();
                // The timer is started here on the UI thread, and it restarts any countdown
                // already running.
                startCountdownTimer();
            }
        });
    }

    private void showElement(final Element element) {
        if (isAdded()) getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                progressView.setVisibility(View.GONE);
                countdownScreen.setVisibility(View.GONE);
                infoScreen.setVisibility(View.GONE);
                // Clears the background image so it does not show behind the element.
                backgroundView.setImageResource(0);
                // An SSTO element goes to its own container and leaves any detail fragment in
                // place. For other elements, if no detail fragment type matches, the NO_ELEMENTS
                // info screen is shown instead.
                if (LViSBridge.isSSTOElement(element)) {
                    showSSTOFragment(element);
                } else if (!showElementFragment(element, false)) {
                    showInfoScreen(InfoScreenType.NO_ELEMENTS);
                }
            }
        });
    }

    private void showError(final String error) {
        MLog.d(logTag, "showError error=" + error);
        if (isAdded()) getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                PopupTools.showToast(getContext(), error);
            }
        });
    }

    private boolean showElementFragment(Element element, boolean forceShowFragment) {
        // The same element, when not forced, keeps its current fragment and counts as shown.
        if (element == shownElement && !forceShowFragment)
            return true;
        // Removing first leaves detailFragment null, so below a null value means that no element
        // type matched.
        removeDetailFragment();
        // The checks run in this order and the first match wins, so an element that passes several
        // tests gets the earliest fragment type.
        if (LViSBridge.isSixthSenseAuditionsElement(element))
            detailFragment = new SixthSenseAuditions();
        else if (LViSBridge.isSwiperElement(element))
            detailFragment = new SwiperFragment();
        else if (LViSBridge.isLivePlayElement(element))
            detailFragment = new LiveGameFragment();
        else if (LViSBridge.isLivePlayResults(element))
            detailFragment = new LiveGameResultsFragment();
        else if (LViSBridge.isSixthSenseSemiElement(element))
            detailFragment = new SixthSenseSemi();
        else if (LViSBridge.isRaterElement(element))
            detailFragment = new RaterFragment();
        else if (LViSBridge.isRater2Element(element))
            detailFragment = new Rater2Fragment();
        else if (LViSBridge.isSwingometerElement(element))
            detailFragment = new SwingometerFragment();
        else if (LViSBridge.isRankingPollElement(element))
            detailFragment = new RankingPollFragment();
        else if (LViSBridge.isQuizElement(element))
            detailFragment = new QuizFragment();
        else if (LViSBridge.isAuditionGameElement(element))
            detailFragment = new AuditionGameFragment();
        else if (LViSBridge.isPollElement(element))
            detailFragment = new PollFragment();
        else if (LViSBridge.isPredictionElement(element))
            detailFragment = new PredictionFragment();
        if (detailFragment != null) {
            MLog.d(logTag, "showElementFragment element=" + element.getId());
            detailFragment.setRootViewColor(R.color.colorLiveBackground);
            shownElement = element;
            detailFragment.setData(
                    currentEvent,
                    shownElement,
                    true,
                    RMApplication.isTablet,
                    PointsHelper.isElementHasPoints(shownElement));
            // commitAllowingStateLoss lets the replace go through even after the fragment's state
            // was saved, for example from event callbacks. Such a change may be lost if that state
            // is restored.
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.live_fragment_container, detailFragment)
                    .commitAllowingStateLoss();
            return true;
        } else {
            return false;
        }
    }

    private void removeDetailFragment() {
        if (detailFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(detailFragment)
                    .commitAllowingStateLoss();
            // Clearing both together keeps the fragment/element pair in step.
            detailFragment = null;
            shownElement = null;
        }
    }

    public BaseReactFragment getDetailFragment() {
        return detailFragment;
    }

    private void showSSTOFragment(Element element) {
        // The SSTO element already on screen is not reloaded.
        if (element == sstoElement) return;
        String url = LViSBridge.Parser.getSSTOUrl(element);
        MLog.d(logTag, "showSSTOFragment url=" + url);
        sstoElement = element;
        sstoFragment = AdvancedWebviewFragment.newInstance(url, true, false);
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.ssto_fragment_container, sstoFragment, AdvancedWebviewFragment.class.getSimpleName())
                .commitAllowingStateLoss();
        // Closing the web view fragment runs removeSSTOFragment, which also clears sstoElement so
        // that a later showSSTOFragment is not skipped.
        sstoFragment.setCloseObserver(new Observer() {
            @Override public void update(Observable observable, Object data) {
                removeSSTOFragment();
            }
        });
    }

    public void removeSSTOFragment() {
        if (sstoFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(sstoFragment)
                    .commitAllowingStateLoss();
            // Detaching the observer stops a removed fragment from calling back into this one.
            sstoFragment.setCloseObserver(null);
            sstoFragment = null;
            sstoElement = null;
        }
    }
}
