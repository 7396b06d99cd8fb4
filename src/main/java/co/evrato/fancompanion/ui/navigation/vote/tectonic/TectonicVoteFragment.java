/*
 * Runs the voting tab: a fragment that shows one of six sibling screens (register, voting closed,
 * vote, ad unlock, thanks, no connection) and drives them from a JSON snapshot of vote variables
 * delivered through an SDK bridge. The bridge is obtained in onCreate, attached in onResume and
 * detached in onDestroyView; a sticky connection event stores the variables, parses the
 * contestants, registers change listeners and applies the values. If the account is not
 * authenticated, a license check runs and its signed response is passed to login, after which
 * chooseScreenToShow picks the screen from voteOpen, voteVisible and the vote counters. Free votes
 * are spent first; further votes are reached through an ad screen with a countdown whose continue
 * button claims sponsor credits. Listener callbacks update the counter fields directly or refetch
 * the whole variable set. The unlock, confirm, confirmed and unlocked popups share one dialog
 * field.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.Contestant;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.DownloadTools;
import co.evrato.mercury.tools.NetworkTools;
import co.evrato.mercury.tools.PopupTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.UrlTools;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.android.vending.licensing.util.Base64;
import com.squareup.picasso.Picasso;
import com.sybenor.android.sdk.TectonicException;
import com.sybenor.android.sdk.TectonicLogManager;
import com.sybenor.android.sdk.TectonicSDK;
import com.sybenor.android.sdk.TectonicSDKBridge;
import com.sybenor.android.sdk.event.TectonicConnectionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import me.relex.circleindicator.CircleIndicator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TectonicVoteFragment extends Fragment {

    public static final String TAG = "TectonicVoteFragment";

    /**
     * The six screen containers below are siblings in the layout; each show method hides all six
     * through hideAllScreens before making one visible.
     */
    private View registerScreen;
    private View votingClosedScreen;
    private View voteScreen;
    private View thanksScreen;
    private View noConnectionScreen;
    private View voteAdScreen;
    private ViewPager pager;
    private CircleIndicator indicator;
    private ProgressBar registerProgress;
    private Button registerButton;
    private Button voteButton;
    private View continueButton;
    private TextView continueText;
    private TextView continueCounter;
    private TextView votesLeftTitle;
    private TextView votesLeftValue;
    private LinearLayout ticksLayout;
    private LinearLayout ticksUsedLayout;
    /**
     * Shared by the unlock, confirm, confirmed and unlocked popups; each new one replaces the
     * reference, and the delayed auto-dismiss runnables and dismissVoteDialog close whichever
     * dialog the field holds when they run.
     */
    private AlertDialog dialog;

    /**
     * Each no-argument Handler binds to the looper of the thread that constructs the fragment;
     * mainHandler runs the popup auto-dismiss delays.
     */
    private Handler mainHandler = new Handler();
    /**
     * Runs countdownTask once a second; callbacks are removed in onPause and in hideAllScreens.
     */
    private Handler countdownHandler = new Handler();
    /**
     * Re-enables the vote button five seconds after a vote is sent, whatever the vote result.
     */
    private Handler voteTimeoutHandler = new Handler();

    /**
     * The counters and flags below are copied from the vote variables by applyVoteVars and
     * overwritten piecemeal by the change listeners; getTotalVotes, getVotesUsed and
     * isUnlockRequired derive everything shown from them.
     */
    private int devicesPerAccount;
    /**
     * When true and free votes are spent while a sponsor claim is still available, voting goes
     * through the unlock popup and ad screen instead of the confirm popup.
     */
    private boolean customStatus;
    private int maxFreeVotes;
    private int maxAdVotes;
    private int freeVotesLeft;
    private int sponsorVotesLeft;
    private boolean canClaimSponsorCredits;
    private boolean voteOpen;
    private boolean voteVisible;

    /**
     * Starts as an empty array rather than null so length checks work before the first connection;
     * it is always replaced as a whole by parseContestants.
     */
    private Contestant[] contestants = new Contestant[0];
    /**
     * Set when the contestant list changes or the vote opens or closes; setupContestantAdapter
     * consumes it once, jumping to page 0 and clearing it.
     */
    private boolean resetToFirstPage;
    /**
     * Seconds still to show on the ad screen; set by showAdUnlockScreen and decremented by each
     * countdownTask run.
     */
    private int countdownSeconds;
    private TectonicSDKBridge sdkBridge;
    /**
     * Last variable set from the connection event or getVars; null until the first connected event
     * arrives.
     */
    private JSONObject voteVars;
    private String thanksTarget;
    /**
     * The popup banner fields are filled by setAds; the thanks fields copy them there.
     */
    private String popupBannerUrl;
    private String popupClickUrl;
    private String popupTarget;
    private String thanksBannerUrl;
    private String thanksClickUrl;
    /**
     * True while the ad unlock screen is part of the flow; chooseScreenToShow then returns to the
     * ad screen instead of the vote screen, and the continue button or a vote closing clears it.
     */
    private boolean adUnlockShown = false;
    /**
     * Body text size in sp, chosen in onViewCreated from the device type and screen shape.
     */
    private int textSize = 14;
    /**
     * Height-to-width ratio at or above which phones get 14 sp text; for example 2340/1080 is
     * about 2.17 and gets 14 sp, while 1920/1080 is about 1.78 and gets 12 sp.
     */
    private float aspectRatioThreshold = 1.85f;
    /**
     * Tap timestamps use elapsedRealtime, so changes to the wall clock don't affect the one-second
     * throttles.
     */
    private long lastVoteTapMillis = 0;
    private long lastConfirmTapMillis = 0;

    private AlertDialog errorDialog;
    private AlertDialog liveMessageDialog;
    /**
     * Text of the last live message shown; showLiveMessage skips a message equal to it.
     */
    private String lastLiveMessage;

    // for obfuscating data to be stored in device preferences
    private static final byte[] obfuscatorSalt = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0
    };

    /**
     * Kept so destroyLicenseChecker can release it when the view is destroyed.
     */
    private LicenseChecker licenseChecker;
    // so that users can't make a tap and send multiple votes
    boolean voteClickPending = false;

    
    /**
     * Picks the tablet layout from the static application flag; both layouts must contain every id
     * looked up in onViewCreated, setAds and setMenuVisibility.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return (RMApplication.isTablet ? inflater.inflate(R.layout.fragment_vote_tablet, container, false) : inflater.inflate(R.layout.fragment_vote, container, false));
    }

    /**
     * Binds the views, sizes the text, wires the pager and continue button, and starts on the
     * register screen with its spinner until the connection event decides what to show.
     */
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        registerScreen = view.findViewById(R.id.screen_register_to_vote);
        votingClosedScreen = view.findViewById(R.id.screen_voting_not_open);
        voteScreen = view.findViewById(R.id.screen_vote);
        voteAdScreen = view.findViewById(R.id.screen_vote_ad);
        thanksScreen = view.findViewById(R.id.screen_thanks_for_voting);
        noConnectionScreen = view.findViewById(R.id.screen_no_connection);
        pager = (ViewPager) view.findViewById(R.id.pager);
        ticksLayout = (LinearLayout) view.findViewById(R.id.ticks_layout);
        ticksUsedLayout = (LinearLayout) view.findViewById(R.id.ticks_used_layout);
        indicator = (CircleIndicator) view.findViewById(R.id.indicator);
        registerProgress = (ProgressBar) view.findViewById(R.id.progress_register_to_vote);
        registerButton = (Button) view.findViewById(R.id.button_register_to_vote);
        voteButton = (Button) view.findViewById(R.id.button_vote);
        continueButton = view.findViewById(R.id.button_continue_to_voting);
        continueText = (TextView) view.findViewById(R.id.continue_to_voting_text);
        continueCounter = (TextView) view.findViewById(R.id.continue_to_voting_counter);
        votesLeftTitle = (TextView) view.findViewById(R.id.votes_left_title);
        votesLeftValue = (TextView) view.findViewById(R.id.votes_left_value);

        ContextCompat.getColor(getActivity(), R.color.gradient_red_start);
        ContextCompat.getColor(getActivity(), R.color.gradient_red_end);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Height over width, so portrait phones give values above 1; the cast to float keeps the
        // fraction.
        float screenRatio = (float) metrics.heightPixels / metrics.widthPixels;

        // The tablet check wins before the ratio is looked at, so tablets always get 18 sp.
        if (RMApplication.isTablet) {
            textSize = 18;
        } else if (screenRatio >= aspectRatioThreshold) {
            textSize = 14;
        } else {
            textSize = 12;
        }

        TextView _title = (TextView) registerScreen.findViewById(R.id.title);
        TextView _info = (TextView) registerScreen.findViewById(R.id.info);
        _info.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        _title.setText(AppSettings.getString("android_register_to_vote_title_text"));
        // The description setting is parsed as HTML so it can carry simple markup.
        _info.setText(Html.fromHtml(AppSettings.getString("android_register_to_vote_description_text")));

        ((TextView) votingClosedScreen.findViewById(R.id.title)).setText(AppSettings.getString("ad_voting_closed_title"));

        setupPager();
        setupListeners();

        // The continue button starts disabled and dimmed; only the end of countdownTask enables
        // it.
        continueButton.setEnabled(false);
        continueButton.setAlpha(0.6f);

        // Continuing leaves the ad screen and clears the ad flag first, so a later
        // chooseScreenToShow shows the vote or thanks screen instead of returning here.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voteAdScreen.setVisibility(View.GONE);
                adUnlockShown = false;

                if (voteVisible) {
                    // With the vote visible, sponsor credits are claimed and the claim result
                    // shows the unlocked popup and vote screen; otherwise the screen is chosen
                    // again from the current variables.
                    claimSponsorCredits(true);
                } else {
                    chooseScreenToShow();
                }
            }
        });

        // Initial state: register screen with spinner; hideAllScreens later hides the spinner when
        // another screen is chosen.
        showRegisterScreen();
        setAds();
    }

    /**
     * Gets the bridge singleton and logs an init entry; onResume needs sdkBridge set here.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdkBridge = TectonicSDKBridge.getInstance(getActivity());
        TectonicLogManager.getInstance().logEntry("init", null, null);
        MLog.d(TAG, "mTectonicSDKBridge initialised");
    }

    /**
     * Only the countdown is stopped; onResume does not repost it, so it stays frozen until
     * chooseScreenToShow or showAdUnlockScreen posts countdownTask again.
     */
    public void onPause() {
        super.onPause();
        countdownHandler.removeCallbacks(countdownTask);
    }

    /**
     * Attaches on every resume while detach happens once in onDestroyView, so the bridge sees this
     * fragment from its first resume until its view is gone.
     */
    public void onResume() {
        super.onResume();
        sdkBridge.attach(this);
        MLog.d(TAG, "mTectonicSDKBridge attach");
    }

    /**
     * Releases the license checker and detaches from the bridge before the base class tears down
     * the view.
     */
    @Override
    public void onDestroyView() {
        destroyLicenseChecker();
        sdkBridge.detach(this);
        MLog.d(TAG, "mTectonicSDKBridge detach, voteOpen: " + voteOpen);
        super.onDestroyView();
    }

    // ---------------------------------------------------------------------------------------------
    // common logic

    private void setupPager() {
        // Padding is not clipped so neighbouring contestant pages can show in the pager's padding,
        // and up to three pages on each side stay built.
        if(isAdded()) {
            pager.setClipToPadding(false);
            pager.setOffscreenPageLimit(3);
        }
    }

    /**
     * Wires the register button, keeps the vote button label in step with the visible page, and
     * resizes pages when the pager's height changes.
     */
    private void setupListeners() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner and disabled button stay until an error or a screen change calls
                // hideRegisterLoading.
                showRegisterLoading();
                startRegistration();
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageSelected(int position) {
                if (getSelectedContestant() != null) {
                    // The vote button text always names the contestant on the selected page.
                    voteButton.setText(getString(R.string.vote_for, getSelectedContestant().name));
                }
            }
        });

        pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Starts at 0, so the first layout with an adapter and a nonzero height always
            // triggers a resize.
            private int lastMeasuredHeight;

            @Override public void onGlobalLayout() {
                // No adapter exists until setupContestantAdapter installs one, so layouts before
                // the vote screen are ignored.
                if (pager.getAdapter() != null) {
                    // Layout passes fire often; only a change in measured height asks the adapter
                    // for a new page size.
                    if (lastMeasuredHeight != pager.getMeasuredHeight()) {
                        lastMeasuredHeight = pager.getMeasuredHeight();
                        ((VoteContestantAdapter) pager.getAdapter()).needNewSize();
                    }
                }
            }
        });
    }

    /**
     * Returns null when there are no contestants; otherwise the pager's current index must be
     * within the array.
     */
    private Contestant getSelectedContestant() {
        return contestants.length > 0 ? contestants[pager.getCurrentItem()] : null;
    }

    /**
     * Voting needs at least one configured vote and at least one eligible contestant; with either
     * missing, chooseScreenToShow shows the closed screen.
     */
    private boolean canVote() {
        return maxFreeVotes + maxAdVotes > 0 && contestants != null && contestants.length > 0;
    }

    private boolean isSponsorClaimUnavailable() {
        return !canClaimSponsorCredits;
    }

    /**
     * For example customStatus true, freeVotesLeft 0 and canClaimSponsorCredits true gives true,
     * and the vote button opens the unlock popup instead of the confirm popup.
     */
    private boolean isUnlockRequired() {
        return customStatus && (freeVotesLeft == 0 && !isSponsorClaimUnavailable());
    }

    private int getTotalVotes() {
        return maxFreeVotes + maxAdVotes;
    }

    /**
     * Counts used votes from the remaining counters; with 3 free and 2 ad votes: 1 free left gives
     * 2 used; 0 free and 1 sponsor left gives 5 - 1 = 4; 0 free, 0 sponsor but a claim available
     * gives 3, so the unclaimed ad votes still count as left; otherwise all 5 are used.
     */
    private int getVotesUsed() {
        int votesUsed;
        if (freeVotesLeft == 0) {
            if (sponsorVotesLeft > 0) {
                votesUsed = getTotalVotes() - sponsorVotesLeft;
            } else if (canClaimSponsorCredits){
                votesUsed = maxFreeVotes;
            } else
                votesUsed = getTotalVotes();
        } else {
            votesUsed = maxFreeVotes - freeVotesLeft;
        }
        return votesUsed;
    }

    /**
     * Continuing the example, the claim-available case gives 5 - 3 = 2 left, and no claim with
     * nothing left gives 0, which leads chooseScreenToShow to the thanks screen.
     */
    private int getVotesLeft() {
        return getTotalVotes() - getVotesUsed();
    }



    // ---------------------------------------------------------------------------------------------
    // ui logic

    private void hideAllScreens() {
        // Hides all screens, stops the countdown and resets the register button, so any caller
        // that needs the countdown must post it after this call, as chooseScreenToShow and
        // showAdUnlockScreen do.
        votingClosedScreen.setVisibility(View.GONE);
        registerScreen.setVisibility(View.GONE);
        voteScreen.setVisibility(View.GONE);
        thanksScreen.setVisibility(View.GONE);
        noConnectionScreen.setVisibility(View.GONE);
        voteAdScreen.setVisibility(View.GONE);
        countdownHandler.removeCallbacks(countdownTask);
        hideRegisterLoading();
    }

    private void showRegisterScreen() {
        // The show methods can be reached from SDK callbacks, so the work is posted to the UI
        // thread, and the isAdded check keeps getActivity from being null.
        if(isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    hideAllScreens();
                    registerScreen.setVisibility(View.VISIBLE);
                    showRegisterLoading();
                }
            });
        }
    }

    /**
     * Central screen choice: reads voteOpen and voteVisible from the stored variables into the
     * fields, starts or stops the host activity's open-vote timer, then shows the ad, thanks, vote
     * or closed screen. A null voteVars, a missing key or a host that is not a HomeActivity throws
     * inside the try and goes to handleError.
     */
    private void chooseScreenToShow() {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        JSONObject primaryVote = voteVars.getJSONObject("primaryVote");
                        voteOpen = primaryVote.getBoolean("voteOpen");
                        voteVisible = primaryVote.getBoolean("voteVisible");
                        // The timer runs only while a vote is open, visible and votable, matching
                        // the branch that shows voting screens below.
                        if (voteOpen && voteVisible && canVote()) {
                            ((HomeActivity)getActivity()).startOpenVoteTimer();
                        } else {
                            ((HomeActivity)getActivity()).stopOpenVoteTimer();
                        }
                        if (voteOpen && voteVisible && canVote()) {
                            // Returning to the ad screen reposts the countdown without resetting
                            // countdownSeconds, so it continues from where it stopped.
                            if (adUnlockShown) {
                                hideAllScreens();
                                voteAdScreen.setVisibility(View.VISIBLE);
                                countdownHandler.post(countdownTask);
                            } else {
                                // With nothing left, for example 3 free and 2 ad votes all used
                                // and no claim available, the thanks screen replaces the vote
                                // screen.
                                if (getVotesLeft() == 0) {
                                    showThanksScreen();
                                } else {
                                    showVoteScreen();
                                }
                            }
                        } else {
                            // A closed or hidden vote drops any pending ad unlock, so reopening
                            // starts from the vote screen.
                            if (adUnlockShown) {
                                adUnlockShown = false;
                                countdownHandler.removeCallbacks(countdownTask);
                            }
                            showVotingClosedScreen();
                        }
                    } catch (Exception e) {
                        MLog.d(TAG, "chooseScreenToShow error=" + e.getMessage());
                        handleError(e);
                    }
                }
            });
        }
    }

    private boolean isVoteTapThrottled() {
        // Returns true for taps within 1000 ms of the last accepted tap; the time is recorded only
        // when a tap passes. The vote button and the unlock popup's unlock button share this
        // timestamp, so tapping vote at 0 ms and unlock at 600 ms drops the unlock tap.
        if (SystemClock.elapsedRealtime() - lastVoteTapMillis < 1000) {
            return true;
        }
        lastVoteTapMillis = SystemClock.elapsedRealtime();
        return false;
    }

    private boolean isConfirmTapThrottled() {
        // Same one-second rule with its own timestamp, so the vote tap that opened the confirm
        // popup doesn't block its confirm button.
        if (SystemClock.elapsedRealtime() - lastConfirmTapMillis < 1000) {
            return true;
        }
        lastConfirmTapMillis = SystemClock.elapsedRealtime();
        return false;
    }

    private void showVoteScreen() {
        // Rebuilds the adapter and ticks on each call, so it also refreshes counts after a vote or
        // claim.
        if(isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    hideAllScreens();
                    hideRegisterLoading();
                    voteScreen.setVisibility(View.VISIBLE);
                    setupContestantAdapter();
                    updateVotesTicks();
                    if (getSelectedContestant() != null) {
                        voteButton.setText(getString(R.string.vote_for, getSelectedContestant().name));
                    }
                    // The listener is replaced on each call, so only one handler is attached to
                    // the vote button at a time.
                    voteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isVoteTapThrottled()) {
                                return;
                            }
                            // Set before a popup is built and cleared by the popup methods once it
                            // is shown, so a second tap that arrives while the popup is being
                            // built is dropped.
                            if (voteClickPending == true) {
                                return;
                            }
                            voteClickPending = true;
                            if (isUnlockRequired()) {
                                showUnlockDialog();
                            } else {
                                showVoteConfirmDialog(getSelectedContestant());
                            }
                        }
                    });
                    // The indicator is bound after the new adapter is set so its dots match the
                    // contestant count.
                    indicator.setViewPager(pager);
                }
            });
        }
    }

    private void showVotingClosedScreen() {
        if(isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    hideAllScreens();
                    votingClosedScreen.setVisibility(View.VISIBLE);
                    TextView _info = (TextView) votingClosedScreen.findViewById(R.id.info);
                    _info.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    // The closed text setting is a format string filled with the total vote count
                    // and then devicesPerAccount, in that order, and parsed as HTML.
                    _info.setText(Html.fromHtml(String.format(AppSettings.getString("ad_voting_closed_text"), getTotalVotes(), devicesPerAccount)));
                }
            });
        }
    }

    /**
     * Installs a new adapter over the current contestants, or none when empty, and keeps the
     * current page unless a reset to page 0 is pending.
     */
    private void setupContestantAdapter() {
        int currentItem = pager.getCurrentItem();
        if(contestants.length > 0) {
            VoteContestantAdapter contestantAdapter = new VoteContestantAdapter(getChildFragmentManager(), contestants, new IListenerSizing() {
                @Override
                public void onPageSizeChanged(int width, int height) {
                    // Width left beside one page after the item padding; for example a 1080 px
                    // pager, 800 px page and 40 px padding give 240, and a -240 margin pulls the
                    // neighbouring pages in by that much.
                    int availableMargin = pager.getMeasuredWidth() - width - getResources().getDimensionPixelSize(R.dimen.voting_item_padding);

                    pager.setPageMargin(-availableMargin);

                    int currentItem = pager.getCurrentItem();
                    // Setting the same adapter again rebuilds the pages with the new margin;
                    // setAdapter moves the pager back to page 0, so the index is saved before and
                    // restored after.
                    pager.setAdapter(pager.getAdapter());
                    pager.setCurrentItem(currentItem);
                }
            });
            pager.setAdapter(contestantAdapter);
        } else {
            pager.setAdapter(null);
        }
        // Exceptions while restoring the page are swallowed, leaving the pager where it is.
        try {
            if(resetToFirstPage) {
                pager.setCurrentItem(0);
                resetToFirstPage = false;
            } else {
                pager.setCurrentItem(currentItem);
            }
        } catch (Exception ignore) {}
    }

    /**
     * Draws one tick per configured vote. Free-vote ticks show used or unused; ad-vote ticks show
     * a lock while a claim is available under customStatus. With 3 free and 2 ad votes, 0 free
     * left, a claim available and customStatus true, ticks 0-2 are dimmed, ticks 3-4 locked and
     * the label reads 2.
     */
    private void updateVotesTicks() {
        int votesUsed = getVotesUsed();

        ticksLayout.removeAllViews();
        for (int i = 0; i < getTotalVotes(); i++) {
            View view = View.inflate(getActivity(), R.layout.view_tick_lock, null);
            ImageView tick = (ImageView) view.findViewById(R.id.tick);

            if(i < maxFreeVotes) {
                setTickState(i, votesUsed, tick);
                
            } else if(!isSponsorClaimUnavailable() && customStatus) {
                tick.setImageResource(R.drawable.icon_vote_locked);
            } else {
                setTickState(i, votesUsed, tick);
            }
            
            ticksLayout.addView(view);
        }

        // getString needs the fragment attached; the ticks above are built even when it isn't.
        if(isAdded()) {
            votesLeftValue.setText(getString(R.string.free_vote_left_value, getVotesLeft()));
            // Singular title only for exactly one vote left; 0 and 2 or more use the plural.
            votesLeftTitle.setText(getString(getVotesLeft() == 1 ? R.string.free_vote_left : R.string.free_votes_left));
        }
    }
    
    private void setTickState(int i, int votesUsed, ImageView tick) {
        // Ticks below the used count are dimmed, more strongly on phones (0.2) than on tablets
        // (0.4); the rest are fully opaque.
        if (i < votesUsed) {
            tick.setImageResource(R.drawable.icon_vote_active);
            tick.setAlpha(RMApplication.isTablet ? 0.4f : 0.2f);
        } else {
            tick.setImageResource(R.drawable.icon_vote_active);
            tick.setAlpha(1f);
        }
    }
    
    private void buildUsedTicks() {
        // The thanks screen shows every vote as used, so all ticks are dimmed regardless of the
        // counters.
        ticksUsedLayout.removeAllViews();
        for (int i = 0; i < getTotalVotes(); i++) {
            View view = View.inflate(getActivity(), R.layout.view_tick_lock, null);
            ImageView tick = (ImageView) view.findViewById(R.id.tick);
            tick.setImageResource(R.drawable.icon_vote_active);
            tick.setAlpha(0.2f);
            ticksUsedLayout.addView(view);
        }
    }

    private void showNoConnectionScreen() {
        if(isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    hideAllScreens();
                    noConnectionScreen.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void showAdUnlockScreen() {
        // Starts the ad countdown from the configured timeout and marks the ad flow active so
        // chooseScreenToShow returns here.
        if(isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    hideAllScreens();
                    voteAdScreen.setVisibility(View.VISIBLE);

                    int bannerTimeout;
                    try {
                        // A missing or non-numeric setting makes Integer.valueOf throw, and the
                        // catch falls back to 5 seconds.
                        bannerTimeout =  Integer.valueOf(AppSettings.getString("ad_voting_unlock_banner_timeout"));
                    } catch(Exception e) {
                        MLog.d(TAG, "can't parse ad timeout: " + e.toString());
                        bannerTimeout = 5;
                    }
                    countdownSeconds = bannerTimeout;
                    continueCounter.setVisibility(View.VISIBLE);

                    // Posted after hideAllScreens, which would otherwise remove it.
                    countdownHandler.post(countdownTask);
                    adUnlockShown = true;
                }
            });
        }
    }

    private void showThanksScreen() {
        if(isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    hideAllScreens();
                    thanksScreen.setVisibility(View.VISIBLE);
                    buildUsedTicks();
                }
            });
        }
    }

    private Runnable countdownTask = new Runnable() {
        // Each run shows the remaining seconds, decrements and reposts one second later; after
        // showing 00:00 the counter drops to -1 and the same run enables the continue button.
        // Starting from 5 it shows 00:05 through 00:00 over about five seconds. When the fragment
        // is detached the chain stops because nothing reposts.
        public void run() {
            if(isAdded()) {
                // The button is disabled on every tick so a countdown restarted after a previous
                // one finished locks it again.
                continueButton.setEnabled(false);
                continueButton.setAlpha(0.6f);
                continueText.setText(R.string.continue_to_voting);
                // Two-digit zero-padded seconds, for example 7 becomes 00:07.
                String counter = String.format(Locale.getDefault(), "00:%02d", countdownSeconds);
                continueCounter.setText(counter);
                countdownSeconds--;
                if (countdownSeconds >= 0) {
                    countdownHandler.postDelayed(countdownTask, 1000);
                } else {
                    continueText.setText(R.string.continue_to_voting_active);
                    continueCounter.setVisibility(View.GONE);
                    continueButton.setEnabled(true);
                    continueButton.setAlpha(1f);
                }
            }
        }
    };

    private void showRegisterLoading() {
        registerProgress.setVisibility(View.VISIBLE);
        registerButton.setEnabled(false);
        registerButton.setAlpha(0.6f);
    }

    private void hideRegisterLoading() {
        registerProgress.setVisibility(View.GONE);
        registerButton.setEnabled(true);
        registerButton.setAlpha(1f);
    }

    // ---------------------------------------------------------------------------------------------
    // popups

    private void showUnlockDialog() {
        // Closes any popup held in the shared field first so only one of them is open.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder popUp = new AlertDialog.Builder(getContext());
        // Not cancelable by back or outside taps; only its two buttons close it.
        popUp.setCancelable(false);

        View view = View.inflate(getActivity(), R.layout.dialog_votes_unlock, null);

        ImageView banner = (ImageView) view.findViewById(R.id.popup_banner);
        loadBanner(banner, popupBannerUrl);

        TextView text = (TextView) view.findViewById(R.id.text);
        // Shows how many votes are left after counting unclaimed ad votes, as computed by
        // getVotesLeft.
        text.setText(getString(R.string.votes_unlock_title2, getVotesLeft()));

        Button negativeButton = (Button) view.findViewById(R.id.cancel);
        Button positiveButton = (Button) view.findViewById(R.id.unlock);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a network connection; offline it only shows a toast and the popup stays
                // open.
                if (NetworkTools.isConnected(getActivity())) {
                    if (isVoteTapThrottled()) {
                        return;
                    }
                    dialog.cancel();
                    // A visible vote moves on to the ad screen; otherwise the screen is chosen
                    // again from current variables.
                    if (voteVisible) {
                        showAdUnlockScreen();
                    } else {
                        chooseScreenToShow();
                    }
                } else {
                    PopupTools.showToast(getContext(), getString(R.string.error_no_internet_connection));
                }
            }
        });

        popUp.setView(view);

        dialog = popUp.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // Cleared only after the popup is shown, which lets the next vote tap through once this
        // popup closes.
        voteClickPending = false;
        GlobalHelper.fixDialogWidth(getContext(), dialog);
    }

    /**
     * The contestant is captured when the popup opens, so paging the pager behind it doesn't
     * change who receives the vote.
     */
    private void showVoteConfirmDialog(final Contestant contestant) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder popUp = new AlertDialog.Builder(getContext());
        popUp.setCancelable(false);

        View view = View.inflate(getActivity(), R.layout.dialog_vote_confirm, null);

        ImageView banner = (ImageView) view.findViewById(R.id.popup_banner);
        loadBanner(banner, popupBannerUrl);

        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(getString(R.string.voting_for, contestant.name));

        Button negativeButton = (Button) view.findViewById(R.id.cancel);
        Button positiveButton = (Button) view.findViewById(R.id.confirm);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                if (NetworkTools.isConnected(getActivity())) {
                    // Confirm taps within a second of the last accepted confirm are ignored, so a
                    // double tap sends one vote.
                    if (isConfirmTapThrottled()) {
                        return;
                    }
                    dialog.cancel();
                    sendVote(contestant);
                } else {
                    PopupTools.showToast(getContext(), getString(R.string.error_no_internet_connection));
                }
            }
        });

        popUp.setView(view);

        dialog = popUp.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        voteClickPending = false;
        GlobalHelper.fixDialogWidth(getContext(), dialog);
    }

    private void showVoteConfirmedDialog(final Contestant contestant) {
        // Runs after a vote result; re-enables the vote button ahead of the five-second timeout
        // and shows the remaining count through getVotesLeft.
        if(isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    voteButton.setEnabled(true);
                    voteButton.setAlpha(1f);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(false);

                    View view = View.inflate(getActivity(), R.layout.dialog_vote_confirmed, null);

                    ImageView thanksImage = (ImageView) view.findViewById(R.id.popup_banner);
                    MLog.d(TAG, "showVoteConfirmedDialog::mThanksDialogBannerUrl: " + thanksBannerUrl);
                    loadBanner(thanksImage, thanksBannerUrl);

                    if(!TextUtils.isEmpty(thanksBannerUrl)) {
                        Picasso.with(getActivity()).load(UrlTools.fixUrl(thanksBannerUrl)).into(thanksImage);
                    }

                    TextView title = (TextView) view.findViewById(R.id.title);
                    TextView text = (TextView) view.findViewById(R.id.text);
                    TextView textV = (TextView) view.findViewById(R.id.textV);
                    TextView textE = (TextView) view.findViewById(R.id.textE);

                    text.setText(Html.fromHtml(getString(R.string.thanks_for_voting_dialog_text, contestant.name)));
                    textV.setText(getString(R.string.free_vote_left_value, getVotesLeft()));
                    // Chooses the text for exactly one vote left, otherwise the multiple-votes
                    // text, including for 0.
                    textE.setText(getVotesLeft() != 1 ? R.string.thanks_for_voting_dialog_text_multiple : R.string.thanks_for_voting_dialog_text_one);

                    builder.setView(view);

                    dialog = builder.create();
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    dialog.show();
                    GlobalHelper.fixDialogWidth(getContext(), dialog);

                    // Close the dialog after some time
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(isAdded()) {
                                dialog.dismiss();
                            }
                        }
                    }, 4000);
                }
            });
        }
    }

    /**
     * Reached only through claimSponsorCredits on the UI thread after its isAdded check; closes
     * itself after three seconds through the shared field.
     */
    private void showVotesUnlockedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);

        View view = View.inflate(getActivity(), R.layout.dialog_votes_unlocked, null);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView text = (TextView) view.findViewById(R.id.text);

        // Shows the remaining count from getVotesLeft using the counter fields as they stand when
        // the popup opens.
        text.setText(getString(R.string.free_vote_left_value, getVotesLeft()));

        ImageView banner = (ImageView) view.findViewById(R.id.popup_banner);
        loadBanner(banner, popupBannerUrl);

        builder.setView(view);

        dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        GlobalHelper.fixDialogWidth(getContext(), dialog);

        // Close the dialog after some time
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAdded()) {
                    dialog.dismiss();
                }
            }
        }, 3000);
    }

    /**
     * Resets the vote and register buttons, then shows an error dialog for SDK exceptions or a
     * toast for others. A plain Exception, such as the licensing failure, gives the generic text
     * plus its message; a null exception gives the generic text alone.
     */
    private void handleError(final Exception e) {
        if(isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    voteButton.setEnabled(true);
                    voteButton.setAlpha(1f);

                    hideRegisterLoading();

                    if (e instanceof TectonicException) {
                        int errorCode = ((TectonicException) e).getErrorCode();
                        String title = getString(R.string.vote_system_error);
                        String text = getString(R.string.generic_error);

                        // Known codes pick their own strings (406 the vote-closed pair, 110 the
                        // device-limit text, 515 the registration pair, 402 the device-limit pair,
                        // 404 the already-voted text); any other code keeps the system-error title
                        // and generic text.
                        if (errorCode == 406) {
                            title = getString(R.string.vote_closed_title);
                            text = getString(R.string.vote_closed_body);
                        } else if (errorCode == 110) {
                            text = getString(R.string.device_limit_reached);
                        } else if (errorCode == 515) {
                            title = getString(R.string.registration_unsuccessful);
                            text = getString(R.string.could_not_register_your_device);
                        } else if (errorCode == 402) {
                            title = getString(R.string.device_limit_reached_title);
                            text = getString(R.string.registered_maximum_number_of_devices);
                        } else if (errorCode == 404) {
                            text = getString(R.string.already_voted);
                        }
                        showErrorDialog(title, text);

                    } else {
                        String message = getString(R.string.generic_error);
                        PopupTools.showToast(getContext(), message + (e != null ? "\n" + e.getMessage() : ""));
                    }
                }
            });
        }
    }

    private void showFatalErrorDialog() {
        // Shown only for a geo-blocked disconnect; it uses a local dialog, not the shared field,
        // so dismissVoteDialog never closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        View view = View.inflate(getActivity(), R.layout.dialog_error, null);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView message = (TextView) view.findViewById(R.id.text);

        Button button = (Button) view.findViewById(R.id.button);
        button.setText(R.string.close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only button ends the whole app process rather than just closing the dialog.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        title.setText(R.string.error);
        message.setText(R.string.error_geo_location);

        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        GlobalHelper.fixDialogWidth(getContext(), dialog);
    }

    private void showErrorDialog(final String title, final String message) {
        // Replaces any previous error dialog so repeated errors don't stack.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        errorDialog = builder.create();
        errorDialog.show();
    }

    // ---------------------------------------------------------------------------------------------

    private void startRegistration() {
        MLog.d(TAG, "register");
        TectonicLogManager.getInstance().logEntry("register", null, null);
        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        LicenseCheckerCallback mLicenseCheckerCallback = new VoteLicenseCallback();
        licenseChecker = new LicenseChecker(
                getContext(), new ServerManagedPolicy(getContext(),
                new AESObfuscator(obfuscatorSalt, getActivity().getPackageName(), deviceId)),
                "YOUR_BASE64_PUBLIC_KEY",
                new LicenseChecker.CredentialsCallback() {
            @Override
            public void onCredentials(String signedData, String signature) {
                // Empty signed data or signature ends registration with a plain Exception, which
                // handleError shows as a toast, and the register button becomes usable again.
                if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
                    MLog.d(TAG, "register onError\n" +
                                    " signedData=" + signedData + "\n" +
                                    " signature=" + signature);

                    TectonicLogManager.getInstance().logEntry(
                            "register",
                            getString(R.string.error_licensing_verification_failed),
                            null
                    );

                    handleError(new Exception(getString(R.string.error_licensing_verification_failed)));

                } else {
                    MLog.d(TAG, "register onSuccess");
                    // Signed data is Base64-encoded from its default-charset bytes before login;
                    // the signature is passed unchanged.
                    signedData = Base64.encode(signedData.getBytes());
                    loginWithCredentials(signedData, signature);
                }
            }
        });

        // The check runs asynchronously; the result comes back later through the callbacks built
        // above.
        licenseChecker.checkAccess(mLicenseCheckerCallback);
    }

    /**
     * Lets the licensing library release its service connection; does nothing when no check was
     * ever started.
     */
    private void destroyLicenseChecker() {
        if (licenseChecker != null) {
            licenseChecker.onDestroy();
        }
    }

    /**
     * Sticky and delivered on the main thread, so the latest connection state arrives as soon as
     * the fragment is subscribed. Connected: store the variables, refresh contestants, register
     * listeners and apply the values. Disconnected: close the popup, show the no-connection screen
     * and, for a geo block, the fatal dialog.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTectonicConnectionChange(TectonicConnectionEvent tectonicConnectionEvent) {
        if (tectonicConnectionEvent.isConnected()) {

            MLog.d(TAG, "onTectonicConnectionChange connected");

            TectonicLogManager.getInstance().logEntry("connected", null, null);

            voteVars = tectonicConnectionEvent.getVars();

            // On a reconnect the new list is compared element by element with Contestant.equals;
            // any difference drops a pending ad unlock and sends the pager to page 0.
            if (contestants.length > 0) {
                Contestant[] prevContestants = contestants;
                contestants = parseContestants(voteVars);
                if (!Arrays.equals(prevContestants, contestants)) {
                    adUnlockShown = false;
                    countdownHandler.removeCallbacks(countdownTask);
                    resetToFirstPage = true;
                }
            } else {
                contestants = parseContestants(voteVars);
            }

            // Registers listeners on each connected event, after the contestants are set and
            // before the values are applied.
            listenForChanges();

            applyVoteVars();

        } else {
            MLog.d(TAG, "onTectonicConnectionChange disconnected: " + tectonicConnectionEvent.getErrorMessage());

            TectonicLogManager.getInstance().logEntry("disconnected", null, null);

            dismissVoteDialog();
            showNoConnectionScreen();
            // Cleared so a reconnect keeps the current page unless the contestant list differs.
            resetToFirstPage = false;

            // Only the geo-blocked code adds the fatal dialog; other disconnect errors leave the
            // no-connection screen.
            if (tectonicConnectionEvent.getError().getErrorCode() == TectonicException.GEO_BLOCKED) {
                showFatalErrorDialog();
            }
        }
    }

    /**
     * Copies the account and vote counters from voteVars, then shows a screen if authenticated or
     * starts registration if not. Any missing key throws before that choice and goes to
     * handleError, leaving the current screen.
     */
    private void applyVoteVars() {
        try {
            JSONObject userAccount = voteVars.getJSONObject("userAccount");
            boolean authenticated = userAccount.getBoolean("authenticated");

            devicesPerAccount = voteVars.getInt("devicesPerAccount");
            userAccount = voteVars.getJSONObject("userAccount");

            customStatus = voteVars.getBoolean("customStatus");
            maxFreeVotes = voteVars.getInt("maxFreeVotes");
            maxAdVotes = voteVars.getInt("maxAdVotes");

            freeVotesLeft = userAccount.getInt("freeVotesLeft");
            sponsorVotesLeft = userAccount.getInt("sponsorVotesLeft");
            canClaimSponsorCredits = userAccount.getBoolean("canClaimSponsorCredits");

            MLog.d(TAG, "onTectonicResponse authenticated: " + authenticated);

            if (authenticated) {
                chooseScreenToShow();
            } else {
                startRegistration();
            }

            try {
                // The live message is shown at most once per install from these variables; later
                // ones come through the liveMessage listener. A failure reading the flag or the
                // message is caught here and doesn't affect the screen choice above.
                if (!PrefsTools.readString("key_live_msg_was_shown").equals(String.valueOf(true))) {
                    String liveMessage = voteVars.getString("liveMessage");
                    showLiveMessage(liveMessage);
                    // Written right after the message is posted to the UI thread, whether or not
                    // it is actually shown.
                    PrefsTools.writeString("key_live_msg_was_shown", String.valueOf(true));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            MLog.d(TAG, "onTectonicResponse error=" + e.getMessage());
            handleError(e);
        }
    }

    /**
     * On success the login result is not read; the screen is chosen from the variables already
     * stored and the counter fields.
     */
    private void loginWithCredentials(String credentials, String signature) {
        MLog.d(TAG, "login");
        TectonicLogManager.getInstance().logEntry("login", null, null);
        sdkBridge.login(credentials, signature, new TectonicSDK.Callback(){
            @Override
            public void onSuccess(Object result) throws Exception {
                handleResult((JSONObject) result);
            }
            public void handleResult(JSONObject result) {
                MLog.d(TAG, "login onSuccess");
                chooseScreenToShow();
            }
            @Override
            protected void onError(TectonicException error) {
                MLog.d(TAG, "login onError error=" + error.getMessage());
                TectonicLogManager.getInstance().logEntry("login", error.getMessage(), null);
                handleError(error);
            }
        });
    }

    /**
     * Replaces voteVars and the contestants as a whole, then reapplies everything. Unlike the
     * connection event this does not compare contestant lists, so the page only resets if a
     * listener set resetToFirstPage; errors are only logged and the screen stays as it is.
     */
    private void fetchVoteVars() {
        MLog.d(TAG, "tectonicGetVars");
        sdkBridge.getVars(new TectonicSDK.Callback() {
            @Override
            public void onSuccess(Object result) throws Exception {
                handleResult((JSONObject) result);
            }
            public void handleResult(JSONObject result) {
                MLog.d(TAG, "tectonicGetVars onSuccess");
                voteVars = result;
                contestants = parseContestants(voteVars);
                applyVoteVars();
            }
            @Override
            protected void onError(TectonicException error) {
                // errors are only logged here
                MLog.d(TAG, "tectonicGetVars onError error=" + error.getMessage());
            }
        });
    }

    /**
     * Registers one listener per variable path; result keys are full paths such as
     * primaryVote.voteOpen. Most listeners store the new value and then refetch the whole set so
     * derived state stays consistent; customStatus rechooses the screen directly, and liveMessage
     * and userAccount only update fields or show a message.
     */
    private void listenForChanges() {
        sdkBridge.addListener("primaryVote.*", new TectonicSDK.Callback() {
            @Override
            public void onSuccess(Object result) throws Exception {
                handleResult((JSONObject) result);
            }
            public void handleResult(JSONObject result) {
                MLog.d(TAG, "tectonicListen primaryVote change result=" + result);
                // A visibility change takes precedence when both keys arrive together and only
                // triggers a refetch.
                if (result.has("primaryVote.voteVisible")) {
                    fetchVoteVars();
                } else if (result.has("primaryVote.voteOpen")) {
                    // An open or close change resets to the first page, logs, closes any popup and
                    // refetches; a value that can't be read is treated as closed.
                    resetToFirstPage = true;
                    boolean voteOpenNotification;
                    try {
                        voteOpenNotification = result.getBoolean("primaryVote.voteOpen");
                    } catch (Exception e) {
                        voteOpenNotification = false;
                    }
                    TectonicLogManager.getInstance().logEntry(voteOpenNotification ? "vote open" : "vote closed", null, null);
                    dismissVoteDialog();
                    if (!voteOpenNotification && adUnlockShown) {
                        adUnlockShown = false;
                    }
                    fetchVoteVars();
                }
            }
            @Override
            public void onError(TectonicException e) {
                MLog.d(TAG, "tectonicListen primaryVote error: " + e);
            }
        });
        sdkBridge.addListener("devicesPerAccount", new TectonicSDK.Callback() {
            @Override
            public void onSuccess(Object result) throws Exception {
                handleResult((JSONObject) result);
            }
            public void handleResult(JSONObject result) {
                MLog.d(TAG, "tectonicListen devicesPerAccount change result = " + result);
                try {
                    // If the value can't be read the old one stays, but the refetch below still
                    // runs.
                    devicesPerAccount = result.getInt("devicesPerAccount");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                fetchVoteVars();
            }
            @Override
            protected void onError(TectonicException e) {
                MLog.d(TAG, "tectonicListen devicesPerAccount error: " + e.getMessage());
            }
        });
        sdkBridge.addListener("customStatus", new TectonicSDK.Callback() {
            @Override
            public void onSuccess(Object result) throws Exception {
                handleResult((JSONObject) result);
            }
            public void handleResult(JSONObject result) {
                MLog.d(TAG, "tectonicListen customStatus change result = " + result);
                try {
                    customStatus = result.getBoolean("customStatus");
                    // When customStatus turns false, a claim is available and the votes left equal
                    // the ad votes, the claim is made without showing the vote screen. With 3 free
                    // and 2 ad votes and 0 free and 0 sponsor left, votes left is 5 - 3 = 2, equal
                    // to maxAdVotes, so the claim runs.
                    if (maxAdVotes == getVotesLeft() && !customStatus && canClaimSponsorCredits)
                        claimSponsorCredits(false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Screen is chosen again without a refetch, using the customStatus just stored.
                chooseScreenToShow();
            }
            @Override
            protected void onError(TectonicException e) {
                MLog.d(TAG, "tectonicListen customStatus error: " + e.getMessage());
            }
        });
        sdkBridge.addListener("liveMessage", new TectonicSDK.Callback() {
            @Override
            public void onSuccess(Object result) throws Exception {
                handleResult((JSONObject) result);
            }
            public void handleResult(JSONObject result) {
                MLog.d(TAG, "tectonicListen liveMessage change result = " + result);
                try {
                    String message = result.getString("liveMessage");
                    // Shown through showLiveMessage, which ignores empty text and repeats of the
                    // last message.
                    showLiveMessage(message);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            @Override
            protected void onError(TectonicException e) {
                MLog.d(TAG, "tectonicListen liveMsg error: " + e.getMessage());
            }
        });
        sdkBridge.addListener("maxFreeVotes", new TectonicSDK.Callback() {
            @Override
            public void onSuccess(Object result) throws Exception {
                handleResult((JSONObject) result);
            }
            public void handleResult(JSONObject result) {
                MLog.d(TAG, "tectonicListen maxFreeVotes change result = " + result);
                try {
                    // Stored immediately so counts are consistent until the refetch below replaces
                    // every field.
                    maxFreeVotes = result.getInt("maxFreeVotes");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fetchVoteVars();
            }
            @Override
            protected void onError(TectonicException e) {
                MLog.d(TAG, "tectonicListen maxFreeVotes error: " + e.getMessage());
            }
        });
        sdkBridge.addListener("maxAdVotes", new TectonicSDK.Callback() {
            @Override
            public void onSuccess(Object result) throws Exception {
                handleResult((JSONObject) result);
            }
            public void handleResult(JSONObject result) {
                MLog.d(TAG, "tectonicListen maxAdVotes onSuccess: " + result);
                try {
                    maxAdVotes = result.getInt("maxAdVotes");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fetchVoteVars();
            }
            @Override
            protected void onError(TectonicException e) {
                MLog.d(TAG, "tectonicListen maxAdVotes onError: " + e.getMessage());
            }
        });
        sdkBridge.addListener("userAccount.*", new TectonicSDK.Callback() {
            @Override
            protected void onSuccess(Object result) throws Exception {
                handleResult((JSONObject) result);
            }
            protected void handleResult(JSONObject result) throws Exception {
                MLog.d(TAG, "tectonicListen userAccount onSuccess: " + result);
                // Matches keys by suffix text and updates only the named counters; this listener
                // neither refetches nor changes the screen.
                Iterator<String> keyIter = result.keys();
                while (keyIter.hasNext()) {
                    String keystr = keyIter.next().toString();

                    if (keystr.contains(".freeVotesLeft")) {
                        freeVotesLeft = result.getInt(keystr);
                        // A no-argument Handler uses the looper of the thread running this
                        // callback, so that thread must have one.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // Read 1.5 s later, after the remaining keys of this result and
                                // any update in that window have been stored; for example 0 free
                                // and 0 sponsor left with a claim available and customStatus false
                                // claims at once without the unlocked popup.
                                boolean claimEligible = !customStatus && canClaimSponsorCredits && freeVotesLeft == 0 && sponsorVotesLeft == 0;
                                MLog.d(TAG,"claimSponsorCredits " + (claimEligible));
                                if (claimEligible) {
                                    claimSponsorCredits(false);
                                }
                            }
                        }, 1500);
                    } else if (keystr.contains(".sponsorVotesLeft")) {
                        sponsorVotesLeft = result.getInt(keystr);
                    } else if (keystr.contains(".canClaimSponsorCredits")) {
                        canClaimSponsorCredits = result.getBoolean(keystr);
                    }
                }
            }
            @Override
            protected void onError(TectonicException e) {
                MLog.d(TAG, "tectonicListen userAccount onError: " + e.getMessage());
            }
        });
    }

    private void sendVote(final Contestant contestant) {
        // Disabled while the vote is in flight; the confirmed dialog, handleError or the
        // five-second timeout enable it again.
        voteButton.setEnabled(false);
        voteButton.setAlpha(0.6f);

        voteTimeoutHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(isAdded()) {
                                voteButton.setEnabled(true);
                                voteButton.setAlpha(1f);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                5000
        );
        // The success flag is only logged; the screen refresh and confirmation run for any result.
        // Remaining counts come from the fields the userAccount listener updates, not from this
        // result.
        sdkBridge.vote(contestant.id, 1, new TectonicSDK.Callback() {
            @Override
            public void onSuccess(Object voteResult) throws Exception {
                handleResult((JSONObject) voteResult);
            }
            public void handleResult(JSONObject voteResult) {
                boolean success = false;
                try {
                    success = voteResult.getBoolean("success");
                } catch (Exception e1) {
                    MLog.d(TAG, "vote onSuccess error=" + e1.getMessage());
                    e1.printStackTrace();
                }
                MLog.d(TAG, "vote onSuccess success: " + success);
                if(isAdded()) {
                    chooseScreenToShow();

                    showVoteConfirmedDialog(contestant);
                }
                TectonicLogManager.getInstance().logEntry("vote sent", null, contestant.id);
            }
            public void onError(TectonicException e) {
                MLog.d(TAG, "vote onError error=" + e.toString());
                // An SDK error goes to handleError, which maps its code to an error dialog; the
                // log entry falls back to toString when there is no message.
                handleError(e);
                TectonicLogManager.getInstance().logEntry("vote sent",
                        e.getMessage() != null ? e.getMessage() : e.toString(), contestant.id);
            }
        });
    }

    /**
     * Asks the bridge to claim sponsor credits; when showVotesScreen is set, success shows the
     * unlocked popup then the vote screen, and failure shows the error and still returns to the
     * vote screen.
     */
    private void claimSponsorCredits(final boolean showVotesScreen) {
        MLog.d(TAG,"claimSponsorCredits");
        sdkBridge.exec("claimSponsorCredits", null, new TectonicSDK.Callback() {
            @Override
            protected void onSuccess(Object result) throws Exception {
                handleResult((JSONObject) result);
            }
            protected void handleResult(final JSONObject response) throws Exception {
                MLog.d(TAG, "claimSponsorCredits onSuccess " + response);
                // Cleared locally at once so the tick and count methods stop treating the ad votes
                // as claimable before any listener update arrives.
                canClaimSponsorCredits = false;
                if (showVotesScreen && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showVotesUnlockedDialog();
                            showVoteScreen();
                        }
                    });
                }
            }
            @Override
            protected void onError(TectonicException error) {
                MLog.d(TAG, "claimSponsorCredits onError " + error.getMessage());
                handleError(error);
                if (showVotesScreen && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showVoteScreen();
                        }
                    });
                }
            }
        });
    }

    /**
     * Any parse failure yields an empty array, which makes canVote false and leads to the closed
     * screen.
     */
    private Contestant[] parseContestants(JSONObject voteVars) {
        Contestant[] contestants = new Contestant[0];
        try {
            contestants = parseContestantList(voteVars);
            sortContestants(contestants);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return contestants;
    }

    private Contestant[] parseContestantList(JSONObject voteVars) throws Exception {
        List<Contestant> contestantList = new ArrayList<Contestant>();

        // Accepts either the full variable set or the primaryVote object itself; contestants are
        // read from whichever is used.
        JSONObject vote = (voteVars.has("primaryVote")) ? voteVars.getJSONObject("primaryVote") : voteVars ;
        JSONArray contestantsJSON = vote.getJSONArray("contestants");
        for (int i = 0; i < contestantsJSON.length(); i++) {
            Contestant contestant = parseContestant(contestantsJSON.getJSONObject(i));
            // Only eligible contestants are kept, so the pager and the vote button never show
            // ineligible ones.
            if (contestant.eligibleForVote) {
                contestantList.add(contestant);
            }
        }
        Contestant[] contestants = new Contestant[contestantList.size()];
        for (int i = 0; i < contestantList.size(); i++) {
            contestants[i] = contestantList.get(i);
        }
        return contestants;
    }

    /**
     * Supports two shapes: with displayOrder, eligibility and image come from displayOrder,
     * eligibleForVote and imageUrl; without it, from app_order, enabled == 1 and image. For
     * example {id 7, name A, app_order 2, enabled 1} gives displayOrder 2 and eligible. A missing
     * required key throws and empties the whole list.
     */
    private Contestant parseContestant(JSONObject contestantJSON) throws JSONException {
        Contestant contestant = new Contestant(null);
        contestant.id = contestantJSON.getInt("id");
        contestant.name = contestantJSON.getString("name");
        if (contestantJSON.has("displayOrder")) {
            contestant.displayOrder = contestantJSON.getInt("displayOrder");
            contestant.eligibleForVote = contestantJSON.getBoolean("eligibleForVote");
            contestant.img = contestantJSON.has("imageUrl") ? contestantJSON.getString("imageUrl") : null;
        } else {
            contestant.displayOrder = contestantJSON.getInt("app_order");
            contestant.eligibleForVote = (contestantJSON.getInt("enabled") == 1);
            if (contestantJSON.has("image")) {
                contestant.img = contestantJSON.getString("image");
            }
        }
        if (contestantJSON.has("extra")) {
            contestant.extra = contestantJSON.getString("extra");
        }
        return contestant;
    }

    private void sortContestants(Contestant[] contestants) {
        // Ascending by displayOrder; Arrays.sort on objects is stable, so equal orders keep their
        // JSON order.
        Arrays.sort(contestants, new Comparator<Contestant>() {

            @Override
            public int compare(Contestant lhs, Contestant rhs) {
                return compareByOrder(lhs, rhs);
            }

            public int compareByOrder(Contestant first, Contestant second) {
                return compareIntegers(first.displayOrder, second.displayOrder);
            }

            private int compareIntegers(Integer first, Integer second) {
                return first.compareTo(second);
            }
        });
    }

    private void dismissVoteDialog() {
        // Closes only the shared popup field; a null field or a failed dismiss is swallowed.
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        dialog.dismiss();
                    } catch(Exception ignore) {}
                }
            });
        }
    }

    private void showLiveMessage(final String message) {
        // Any open live message is closed first; empty text then shows nothing, and text equal to
        // the last message is not shown again, so a repeat just closes the open one.
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (liveMessageDialog != null)
                            liveMessageDialog.dismiss();
                        if (TextUtils.isEmpty(message))
                            return;
                        if (lastLiveMessage != null && lastLiveMessage.equals(message)) {
                            return;
                        }
                        lastLiveMessage = message;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
                        builder.setTitle("Dancing On Ice");
                        builder.setMessage(message);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        liveMessageDialog = builder.create();
                        liveMessageDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Only logs the licensing outcome; registration continues through the credentials callback
     * given to the LicenseChecker.
     */
    class VoteLicenseCallback implements LicenseCheckerCallback {
        private VoteLicenseCallback() {}

        @Override
        public void allow(int policyReason) {
            MLog.d(TAG, "VoteLicenseCheckerCallback allow policyReason" + policyReason);
        }

        @Override
        public void dontAllow(int policyReason) {
            MLog.d(TAG, "VoteLicenseCheckerCallback dontAllow policyReason" + policyReason);
        }

        @Override
        public void applicationError(int errorCode) {
            MLog.d(TAG, "VoteLicenseCheckerCallback applicationError errorCode" + errorCode);
        }
    }

    /**
     * Starts or pauses the video on the thanks or ad screen when the fragment becomes visible or
     * hidden, but only for the screen currently showing.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (thanksScreen != null && thanksScreen.getVisibility() == View.VISIBLE) {
            VideoView vv = (VideoView) thanksScreen.findViewById(R.id.video_view);
            if (menuVisible) {
                vv.start();
            } else {
                vv.pause();
            }
        }

        if (voteAdScreen != null && voteAdScreen.getVisibility() == View.VISIBLE) {
            VideoView vvPopup = (VideoView) voteAdScreen.findViewById(R.id.video_view);
            if (menuVisible) {
                vvPopup.start();
            } else {
                vvPopup.pause();
            }
        }
    }

    /**
     * Loads banners and click handlers from app settings for the register, closed, thanks, ad
     * unlock and vote screens, and prefetches the popup banner. The thanks and unlock banners can
     * be an image or a downloaded video; any other type leaves that banner as the layout has it.
     */
    public void setAds() {
        String bannerUrl = AppSettings.getString("ad_voting_register_medium_banner");
        String clickUrl = AppSettings.getString("ad_voting_register_medium_click");
        String target = AppSettings.getString("ad_voting_register_medium_target");
        loadBanner((ImageView)registerScreen.findViewById(R.id.medium_banner), bannerUrl);
        setBannerClick((ImageView)registerScreen.findViewById(R.id.medium_banner), clickUrl, target, GATracker.Action.CLICK, "Register");

        bannerUrl = AppSettings.getString("ad_voting_closed_medium_banner");
        clickUrl = AppSettings.getString("ad_voting_closed_medium_click");
        target = AppSettings.getString("ad_voting_closed_medium_target");
        loadBanner((ImageView)votingClosedScreen.findViewById(R.id.medium_banner), bannerUrl);
        setBannerClick((ImageView)votingClosedScreen.findViewById(R.id.medium_banner), clickUrl, target, GATracker.Action.CLICK, "Vote Not Open");

        String type = AppSettings.getString("ad_voting_thanks_banner_type");
        bannerUrl = AppSettings.getString(RMApplication.isTablet ? "ad_voting_thanks_banner_tablet" : "ad_voting_thanks_banner_phone");
        clickUrl = AppSettings.getString("ad_voting_thanks_click");
        target = AppSettings.getString("ad_voting_thanks_target");
        switch (type) {
            case "image":
                loadBanner((ImageView)thanksScreen.findViewById(R.id.medium_banner), bannerUrl);
                setBannerClick((ImageView)thanksScreen.findViewById(R.id.medium_banner), clickUrl, target, GATracker.Action.CLICK, "Thanks For Vote");
                break;
            case "video":
                thanksScreen.findViewById(R.id.medium_banner).setVisibility(View.INVISIBLE);
                thanksScreen.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                // The video is downloaded and cached, and the observer receives the local path; a
                // null result leaves the spinner showing and the video hidden.
                DownloadTools.downloadAndCacheMp4(getActivity(), UrlTools.fixUrl(bannerUrl), new Observer() {
                    @Override
                    public void update(Observable observable, final Object o) {
                        if(isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (o != null) {
                                        thanksScreen.findViewById(R.id.progress).setVisibility(View.GONE);
                                        final VideoView vv = (VideoView) thanksScreen.findViewById(R.id.video_view);
                                        vv.setVisibility(View.VISIBLE);
                                        vv.setVideoURI(Uri.parse((String) o));
                                        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                mp.setLooping(false);
                                            }
                                        });
                                        // Playback is tied to focus: gaining it starts or resumes
                                        // the video and logs an event while the thanks screen is
                                        // visible, losing it pauses; requestFocus below triggers
                                        // the first start.
                                        vv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                            @Override
                                            public void onFocusChange(View v, boolean hasFocus) {
                                                if (hasFocus) {
                                                    if (!vv.isPlaying()) {
                                                        vv.start();
                                                    } else {
                                                        vv.resume();
                                                    }
                                                    if (thanksScreen != null && thanksScreen.getVisibility() == View.VISIBLE) {
                                                        RMApplication.globalTracker.trackEvent(GATracker.Category.AD_BANNER, GATracker.Action.CLICK, "Thanks For Vote");
                                                    }
                                                } else {
                                                    vv.pause();
                                                }
                                            }
                                        });
                                        vv.requestFocus();
                                    }
                                }
                            });
                        }
                    }
                });
                break;
        }

        type = AppSettings.getString("ad_voting_unlock_banner_type");
        bannerUrl = AppSettings.getString(RMApplication.isTablet ? "ad_voting_unlock_banner_tablet" : "ad_voting_unlock_banner_phone");
        clickUrl = AppSettings.getString("ad_voting_unlock_click");
        target = AppSettings.getString("ad_voting_unlock_target");
        switch (type) {
            case "image":
                loadBanner((ImageView)voteAdScreen.findViewById(R.id.large_banner), bannerUrl);
                break;
            case "video":
                voteAdScreen.findViewById(R.id.large_banner).setVisibility(View.INVISIBLE);
                voteAdScreen.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                // Same download and focus-driven playback as the thanks video, with the event
                // logged while the ad screen is visible.
                DownloadTools.downloadAndCacheMp4(getActivity(), UrlTools.fixUrl(bannerUrl), new Observer() {
                    @Override
                    public void update(Observable observable, final Object o) {
                        if(isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (o != null) {
                                        voteAdScreen.findViewById(R.id.progress).setVisibility(View.GONE);
                                        final VideoView vv = (VideoView) voteAdScreen.findViewById(R.id.video_view);
                                        vv.setVisibility(View.VISIBLE);
                                        vv.setVideoURI(Uri.parse((String) o));
                                        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                mp.setLooping(false);
                                            }
                                        });
                                        vv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                            @Override
                                            public void onFocusChange(View v, boolean hasFocus) {
                                                if (hasFocus) {
                                                    if (!vv.isPlaying()) {
                                                        vv.start();
                                                    } else {
                                                        vv.resume();
                                                    }
                                                    if (voteAdScreen != null && voteAdScreen.getVisibility() == View.VISIBLE) {
                                                        RMApplication.globalTracker.trackEvent(GATracker.Category.VOTE, GATracker.Action.CLICK);
                                                    }
                                                } else {
                                                    vv.pause();
                                                }
                                            }
                                        });
                                        vv.requestFocus();
                                    }
                                }
                            });
                        }
                    }
                });
                break;
        }

        bannerUrl = AppSettings.getString("ad_voting_leaderboard_banner");
        clickUrl = AppSettings.getString("ad_voting_leaderboard_click");
        target = AppSettings.getString("ad_voting_leaderboard_target");
        loadBanner((ImageView)voteScreen.findViewById(R.id.small_banner), bannerUrl);

        popupBannerUrl = AppSettings.getString("ad_voting_popup_medium_banner");
        popupClickUrl = AppSettings.getString("ad_voting_popup_medium_click");
        popupTarget = AppSettings.getString("ad_voting_popup_medium_target");
        // Fetching warms the image cache so the popups load their banner without waiting.
        if (!TextUtils.isEmpty(popupBannerUrl)) {
            Picasso.with(getActivity()).load(UrlTools.fixUrl(popupBannerUrl)).fetch();
        }

        // The confirmed popup reuses the popup banner and click settings.
        thanksBannerUrl = popupBannerUrl;
        thanksClickUrl = popupClickUrl;
        thanksTarget = popupTarget;
        if (!TextUtils.isEmpty(thanksBannerUrl)) {
            Picasso.with(getActivity()).load(UrlTools.fixUrl(thanksBannerUrl)).fetch();
        }
    }

    private void loadBanner(ImageView imageView, String bannerUrl) {
        // Skips a missing view or an empty address, leaving the layout's default image.
        if (imageView != null && !TextUtils.isEmpty(bannerUrl)) {
            Picasso.with(getActivity()).load(UrlTools.fixUrl(bannerUrl)).into(imageView);
        }
    }

    /**
     * Opens the click address inside the app when target is internal, otherwise externally, then
     * logs a banner click event with labelGA when given. Nothing happens for an empty address;
     * actionGA only decides whether the event is logged, and the logged action is always CLICK.
     */
    private void setBannerClick(ImageView imageView, final String clickurl, final String target, final String actionGA, final String labelGA) {
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(clickurl)) {
                        if ("internal".equals(target)) {
                            UrlTools.openUrlInternally(getActivity(), clickurl, R.color.colorPrimary);
                        } else {
                            UrlTools.openUrlExternally(getActivity(), clickurl);
                        }
                        if (actionGA != null) {
                            if (labelGA != null) {
                                RMApplication.globalTracker.trackEvent(GATracker.Category.AD_BANNER, GATracker.Action.CLICK, labelGA);
                            } else {
                                RMApplication.globalTracker.trackEvent(GATracker.Category.AD_BANNER, GATracker.Action.CLICK);
                            }
                        }
                    }
                }
            });
        }
    }
}
