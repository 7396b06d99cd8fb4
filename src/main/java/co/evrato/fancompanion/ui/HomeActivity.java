/*
 * Runs the app's main tabbed screen: each tab config from AppSettings gets one fragment, shown in
 * a VerticalViewPager with swiping turned off, and driven by a TabLayout on phones or by a column
 * of tab views built by hand on tablets. After LViS reports its first init, the activity gathers
 * the "latest" events and subscribes to them one event per page, newest first. It merges each
 * event's history into the shared gridCells list that LatestFragment draws, and per-event
 * callbacks then keep that list current as elements are published, updated or revoked. Deep links
 * from intents, broadcasts and callers all pass through openAnyURI. A back press runs down an
 * ordered chain of handlers before the task is moved to the background.
 */
package co.evrato.fancompanion.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.model.GridCellsList;
import co.evrato.fancompanion.react.core.ReactFragmentActivity;
import co.evrato.fancompanion.react.ui.AppleMusicFragment;
import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.react.ui.ChallengeResultsFragment;
import co.evrato.fancompanion.ui.misc.AdvancedWebviewFragment;
import co.evrato.fancompanion.ui.misc.CookiePopup;
import co.evrato.fancompanion.ui.views.ReconnectionView;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;
import co.evrato.fancompanion.ui.navigation.live.LiveFragment;
import co.evrato.fancompanion.ui.navigation.menu.MenuFragment;
import co.evrato.fancompanion.ui.navigation.menu.MenuItemFragment;
import co.evrato.fancompanion.ui.navigation.shop.fragments.ShopFragment;
import co.evrato.fancompanion.ui.navigation.shop.fragments.ShopThanksPageFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.EvratoVoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicVoteFragment;
import co.evrato.fancompanion.util.DeepLinksHelper;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.fancompanion.util.GridHelper;
import co.evrato.mercury.MLog;
import co.evrato.mercury.fragm.TextFragment;
import co.evrato.mercury.selfie.SelfieActivity;
import co.evrato.mercury.tools.NetworkTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.transforms.CircleTransform;
import co.evrato.mercury.util.OrientationManager;
import co.evrato.mercury.views.VerticalViewPager;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.sybenor.android.sdk.TectonicSettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.lvis.LViSObserver;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.ResultCallback;

public class HomeActivity extends ReactFragmentActivity {
    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Tab type string that createTabFragments maps to a LatestFragment and that onPageSelected
     * checks to decide whether the back button may show.
     */
    public static final String LATEST_TAB_TYPE = "latest";

    /**
     * Holds one page per tab. It pages vertically on tablets, and swiping is off, so pages change
     * only through setCurrentItem calls from tab clicks, openTab and tab selection.
     */
    private VerticalViewPager viewPager;
    /**
     * Phone tab bar. On tablets it is hidden but still built, and the back helpers still read the
     * selected position from it.
     */
    private TabLayout tabLayout;

    /**
     * Tab configs in display order. Index i here matches tabFragments index i, pager page i and
     * child view i of tabletTabsLayout.
     */
    private List<AppSettings.Tab> tabs;
    /**
     * Filled once by createTabFragments with exactly one fragment per tab, in tab order;
     * TabPagerAdapter and getMusicFragment index into it directly.
     */
    private List<Fragment> tabFragments = new ArrayList<>();

    /**
     * Grid contents that LatestFragment reads through getGridCells. The newest cells sit at the
     * front: page 0 and live-published cells are inserted at index 0, and older pages are
     * appended.
     */
    private List<GridCell> gridCells = new GridCellsList<>();
    /**
     * Latest and 24-plus events sorted ascending by sortEventsByTime's key. subscribe counts pages
     * from the end, so page 0 is the last entry.
     */
    private List<Event> latestEvents = new ArrayList<>();

    /**
     * Holds history elements lifted out of 24-plus events by collectElementsForPage until a later
     * page of a latest event claims them by publish time.
     */
    private List<Element> bufferedElements = new ArrayList<>();
    /**
     * Last page number requested through loadMore. onEventPublished also bumps it, because
     * appending an event shifts every page number by one.
     */
    private int pageIndex = 0;

    /**
     * Shows the backoff countdown from onScheduleReinit and is closed in onInit.
     */
    private ReconnectionView reconnectionView;

    /**
     * Static, so the value survives into a later instance of this activity. createTabFragments
     * resets it to -1 before reading the tabs, so a config without a live tab does not keep an
     * index left over from an earlier config.
     */
    private static int liveTabIndex = -1;
    /**
     * Indicator view inside the live tab's view, looked up in initTabViews; it stays null when
     * there is no live tab.
     */
    private View liveIndicator;

    /**
     * Static for the same reason as liveTabIndex, and it is likewise reset in createTabFragments.
     */
    private static int voteTabIndex = -1;
    /**
     * Title view of the vote tab, whose text blinkRunnable swaps between openLabel and
     * closedLabel.
     */
    private TextView voteTitle;
    private String closedLabel;
    private String openLabel;
    private int tabTextColor;
    /**
     * Created with the activity on the main thread. In the code shown it only runs blinkRunnable,
     * so stopOpenVoteTimer can clear all of its callbacks at once.
     */
    private Handler handler = new Handler();

    private ImageView userIcon;
    private View userIconBorder;

    /**
     * One slot shared by the notification dialog and the error dialog. Each show dismisses
     * whatever the slot held before, so at most one of them is on screen.
     */
    private AlertDialog dialog;

    /**
     * True from onResume to onPause. handleDeepLink and showSstoPromo act only while it is set.
     */
    private boolean resumed;

    /**
     * Current blink phase; true means the vote tab is showing openLabel.
     */
    public boolean voteOpenBlinking = false;

    /**
     * Most recent deep link target. It is set by the launch or new intent, by a notification click
     * and by openUriWithDeepLink. The delayed runners read it when they fire, and handleDeepLink
     * decodes it in place.
     */
    private String pendingDeepLink;

    /**
     * Index of the music tab, or -1 when the config has none; unlike the live and vote indexes it
     * is per instance.
     */
    private int musicTabIndex = -1;

    /**
     * Header back button. It shows only while the latest tab has a detail open on a phone, and a
     * click runs onBackPressed.
     */
    private View backButton;

    /**
     * Tab position sent to the React bridge and read by isCurrentTab, isLatestTabActive,
     * isLiveTabActive and getCurrentScreen. It is set on page selection, on tab touch-down, on
     * tablet tab clicks and by updateTabSelection.
     */
    private int currentTab = 0;

    private int selectedTabTextColor = 0;
    private int unselectedTabTextColor = 0;

    private LinearLayout tabletTabsLayout;
    /**
     * Reported to React as "is_gp" in getAppSpecificOptions and exposed through isPrimaryConfig.
     */
    private boolean primaryConfig = true;
    private CookiePopup cookiePopup;
    /**
     * Preference key holding cookie consent. onCreate shows the popup until the agree button
     * writes true here.
     */
    private String cookiePrefKey = "CookieEnabled";
    private OrientationManager orientationManager;

    /**
     * Registered only between onResume and onPause. A message without a body or a target, or one
     * that arrives while the activity is finishing, is dropped; a null title is allowed.
     * Confirming the dialog stores the target as pendingDeepLink and routes it through openAnyURI.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            final String target = intent.getStringExtra("target");
            if (body == null || target == null || isFinishing()) return;

            showNotificationDialog(title, body, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pendingDeepLink = target;
                    openAnyURI(pendingDeepLink);
                }
            });
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy. It records a click event under the
     * category passed in the intent extra.
     */
    private BroadcastReceiver analyticsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tabName = intent.getStringExtra("GOOGLE_ANALYTICS_CATEGORY");
            RMApplication.globalTracker.trackEvent(tabName, GATracker.Action.CLICK);
        }
    };

    /**
     * Builds the dialog inside runOnUiThread, so callers on any thread may use it. The dialog
     * cannot be cancelled, so only its two buttons close it, and the confirm button dismisses it
     * before calling the listener.
     */
    private void showNotificationDialog(final String title, final String text, final View.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces any open notification or error dialog instead of stacking a second one.
                if (dialog != null) dialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                LayoutInflater li = getLayoutInflater();
                builder.setCancelable(false);
                View v = li.inflate(R.layout.dialog_notification, null);

                TextView titleView = (TextView) v.findViewById(R.id.title);
                TextView textView = (TextView) v.findViewById(R.id.text);
                Button button = (Button) v.findViewById(R.id.ok);
                Button cancel = (Button) v.findViewById(R.id.cancel);

                titleView.setText(title);
                textView.setText(text);
                button.setText(R.string.confirm);
                int bgColorNormal = ContextCompat.getColor(HomeActivity.this, R.color.white);
                int bgColorPressed = ContextCompat.getColor(HomeActivity.this, R.color.gradient_gold);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        listener.onClick(view);
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                builder.setView(v);
                dialog = builder.create();

                // Set before show() so the custom animation applies to the dialog's entrance.
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                dialog.show();
                GlobalHelper.fixDialogWidth(HomeActivity.this, dialog);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Closes any connection still held by the LViS singleton, so the open in connectLViS
        // starts clean with this activity's observer.
        super.onCreate(savedInstanceState);

        LViS.getInstance().close();

        // Without settings there are no tabs to build, so the activity hands off to the splash
        // screen, which finishes this one; the return stops setup on an activity that is going
        // away.
        if (AppSettings.isEmpty() || (tabFragments.size() > 0 && !tabFragments.get(0).isAdded())) {
            startSplashActivity();
            return;
        }

        // Orientation
        if (RMApplication.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_home);

        // Exactly one header layout is visible: the phone header on phones and the tablet header
        // on tablets.
        int headerLayoutVisibility = RMApplication.isTablet ? View.GONE : View.VISIBLE;
        findViewById(R.id.header_layout_phone).setVisibility(headerLayoutVisibility);
        int headerTabletLayoutVisibility = !RMApplication.isTablet ? View.GONE : View.VISIBLE;
        findViewById(R.id.header_layout_tablet).setVisibility(headerTabletLayoutVisibility);

        selectedTabTextColor = ContextCompat.getColor(this, R.color.colorBottomTabTextSelected);
        unselectedTabTextColor = ContextCompat.getColor(this, R.color.colorBottomTabText);

        userIcon = (ImageView) findViewById(R.id.user_icon);
        userIconBorder = findViewById(R.id.user_icon_border);

        // The sponsor logo loads only when the setting holds a URL; otherwise the view keeps its
        // layout default.
        String sponsorImage = AppSettings.getString("app_header_sponsor_logo_image");
        if (!TextUtils.isEmpty(sponsorImage)) {
            Picasso.with(this).load(UrlTools.fixUrl(sponsorImage)).into((ImageView) findViewById(R.id.sponsor_logo));
        }

        // The listener sends header back taps through the same onBackPressed chain as the system
        // back key.
        backButton = findViewById(R.id.back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        reconnectionView = (ReconnectionView) findViewById(R.id.reconnection_view);

        // Order matters here. Tabs must be read before fragments are created, and fragments must
        // exist before initTabViews sizes and fills the pager. Views must exist before
        // connectLViS, whose callbacks use reconnectionView and the fragments.
        tabs = AppSettings.getTabs();
        createTabFragments();
        initTabViews();

        connectLViS();
        // Handles a "target" extra in the launch intent the same way as one arriving later through
        // onNewIntent.
        onNewIntent(getIntent());

        setupOrientationListener();

        LocalBroadcastManager.getInstance(this).registerReceiver(analyticsReceiver, new IntentFilter("ACTION_GOOGLE_ANALYTICS"));

        // Shows the consent popup on every creation until consent has been stored.
        if (!PrefsTools.readBoolean(cookiePrefKey)) {
            showCookiePopup();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Null check, because onCreate can return early, before backButton is found.
     */
    public void showBackButton() {
        if (backButton == null) return;
        backButton.setVisibility(View.VISIBLE);
    }

    public void hideBackButton() {
        if (backButton == null) return;
        // INVISIBLE rather than GONE, so the header keeps the button's space and its layout does
        // not shift.
        backButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Listens at the normal sensor rate from onCreate until onDestroy disables it.
     */
    private void setupOrientationListener() {
        // Every orientation change is forwarded to React when the bridge exists.
        orientationManager = new OrientationManager(this, SensorManager.SENSOR_DELAY_NORMAL, new OrientationManager.OrientationListener() {
            @Override
            public void onOrientationChange(String orientation) {
                if (RMApplication.reactBridge != null) {
                    RMApplication.reactBridge.sendOrientationChanged(orientation);
                }
            }
        });
        orientationManager.enable();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 33 is the one openMenuItem passes when it launches the settings app for a
        // "tectonic" item; only a successful result overrides those settings.
        if(resultCode == RESULT_OK && requestCode == 33) {
            TectonicSettingsManager.overrideTectonicSettings(this, data);
        }
        // Forwards every result to each top-level fragment, so fragments that started activities
        // through this activity still receive their results.
        if (getSupportFragmentManager().getFragments() == null) return;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Uses a fade transition, and finish() takes this activity off the stack so back from the
     * splash screen does not return here.
     */
    private void startSplashActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        MLog.d(TAG, "onNewIntent intent=" + intent);
        // Intents without a "target" extra are ignored, which leaves any earlier pendingDeepLink
        // untouched.
        if (intent == null || !intent.hasExtra("target")) {
            return;
        }

        this.pendingDeepLink = intent.getStringExtra("target");
        // The runnable reads pendingDeepLink when it fires, 500 ms later. If a second target
        // arrives inside that window, both runs open the newer one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openAnyURI(pendingDeepLink);
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Paired with the unregister in onPause, so notification dialogs appear only while this
        // screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("ACTION_RECEIVE_MESSAGE"));
        // onSettingsChanged sets this flag; the restart is deferred to here so it happens when the
        // screen is next resumed, by closing LViS and going back through the splash screen.
        if (PrefsTools.readString("key_need_to_restart").equals("true")) {
            LViS.getInstance().close();
            startSplashActivity();
        }
        // A set reset flag clears the latest fragment's tag filter once and then writes the flag
        // back to "false".
        if (PrefsTools.readString("key_reset_grid").equals("true") && getLatestFragment() != null) {
            getLatestFragment().setTag(null);
            PrefsTools.writeString("key_reset_grid", String.valueOf(false));
        }

        // Picks the view event by pager position (0, 1 or 4), not by tab type, so the category
        // follows the position whatever tab is configured there.
        if (viewPager != null) {
            if (viewPager.getCurrentItem() == 0) {
                RMApplication.globalTracker.trackEvent(GATracker.Category.GRID, GATracker.Action.VIEW);
            } else if (viewPager.getCurrentItem() == 1) {
                RMApplication.globalTracker.trackEvent(GATracker.Category.LIVE, GATracker.Action.VIEW, getLiveEventLabel());
            } else if (viewPager.getCurrentItem() == 4) {
                RMApplication.globalTracker.trackEvent(GATracker.Category.XPLORE, GATracker.Action.VIEW);
            }
        }
        RMApplication.globalTracker.trackEvent(GATracker.Category.HEADER_AD, GATracker.Action.IMPRESSION);
    }

    /**
     * Unregisters before the superclass call and clears resumed, so a broadcast arriving during
     * pause opens no dialog.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MLog.d(TAG, "onDestroy");
        // orientationManager is null when onCreate returned early, hence the check below.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(analyticsReceiver);
        if (orientationManager != null) {
            orientationManager.disable();
        }
    }

    /**
     * Cancelling the popup moves the task to the background without storing consent, so the popup
     * returns on the next creation. Agreeing stores consent and dismisses it. Tablets use a dialog
     * theme and phones a full-screen one.
     */
    private void showCookiePopup(){
        DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                moveTaskToBack(true);
            }
        };

        CookiePopup.OnAgreeButtonClick agree = new CookiePopup.OnAgreeButtonClick() {
            @Override
            public void onClick() {
                PrefsTools.writeBoolean(cookiePrefKey, true);
                cookiePopup.dismiss();
            }
        };

        int style = RMApplication.isTablet ? R.style.DialogTheme : R.style.Theme_FullScreenDialog;

        cookiePopup = new CookiePopup(this, cancel, agree, style, RMApplication.isTablet);
        cookiePopup.show();
    }

    /**
     * Every tab, whatever its type, adds exactly one fragment, so tabFragments stays index-aligned
     * with tabs; types not listed fall through to a web view of the tab's webviewUrl. The live,
     * vote and music positions are recorded here for later lookups.
     */
    private void createTabFragments() {
        liveTabIndex = -1;
        voteTabIndex = -1;
        for (int i = 0; i < tabs.size(); i++) {
            AppSettings.Tab tab = tabs.get(i);
            switch (tab.type) {
                case LATEST_TAB_TYPE:
                    LatestFragment latestFragment = new LatestFragment();
                    tabFragments.add(latestFragment);
                    break;
                case "live":
                    LiveFragment liveFragment = new LiveFragment();
                    tabFragments.add(liveFragment);
                    liveTabIndex = i;
                    break;
                case "shop":
                    ShopFragment shopFragment = new ShopFragment();
                    tabFragments.add(shopFragment);
                    break;
                case "game":
                    TextFragment textFragment = TextFragment.newInstance("Game");
                    tabFragments.add(textFragment);
                    break;
                case "vote":
                    // The vote tab gets a TectonicVoteFragment. getEvratoVoteFragment looks for
                    // a different class, so the refreshVoteFragment path finds nothing for this
                    // tab.
                    TectonicVoteFragment tectonicVoteFragment = new TectonicVoteFragment();
                    tabFragments.add(tectonicVoteFragment);
                    voteTabIndex = i;
                    break;
                case "more":
                    MenuFragment moreFragment = new MenuFragment();
                    tabFragments.add(moreFragment);
                    break;
                case "music":
                    musicTabIndex = i;
                    AppleMusicFragment musicFragment = AppleMusicFragment.newInstance(false);
                    tabFragments.add(musicFragment);
                    break;
                case "challenge_results":
                    ChallengeResultsFragment challengeResultsFragment = ChallengeResultsFragment.newInstance();
                    challengeResultsFragment.setIsTablet(RMApplication.isTablet);
                    tabFragments.add(challengeResultsFragment);
                    break;
                default:
                    AdvancedWebviewFragment webviewFragment = AdvancedWebviewFragment.newInstance(tab.webviewUrl, false, true);
                    tabFragments.add(webviewFragment);
                    break;
            }
        }
    }

    /**
     * Compares the type of the tab at currentTab, ignoring case, so "Latest" also matches
     * "latest"; currentTab must be a valid tab index.
     */
    public boolean isCurrentTab(@NonNull String type) {
        return tabs.get(currentTab).type.equalsIgnoreCase(type);
    }

    /**
     * Must run after createTabFragments. The pager, the phone tabs and the tablet tabs are all
     * built first, because the live indicator and vote title are then looked up inside whichever
     * tab views this device shows.
     */
    private void initTabViews() {
        if (RMApplication.isTablet) {
            findViewById(R.id.tab_layout).setVisibility(View.GONE);
            findViewById(R.id.tab_layout_shadow_tablet).setVisibility(View.VISIBLE);
            findViewById(R.id.tablet_tabs_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.tablet_tabs_divider).setVisibility(View.VISIBLE);
        }

        setupViewPager();
        setupTabLayout();
        setupTabletTabs();

        if(liveTabIndex != -1) {
            // On tablets the live tab's view is a child of tabletTabsLayout; on phones it is the
            // TabLayout tab's custom view built in setupTabLayout.
            View liveTabView = RMApplication.isTablet ? tabletTabsLayout.getChildAt(liveTabIndex) : tabLayout.getTabAt(liveTabIndex).getCustomView();
            liveIndicator = liveTabView.findViewById(R.id.indicator);
        }

        if(voteTabIndex != -1) {
            View view = RMApplication.isTablet ? tabletTabsLayout.getChildAt(voteTabIndex) : tabLayout.getTabAt(voteTabIndex).getCustomView();
            voteTitle = (TextView) view.findViewById(R.id.title);
            // The vote tab's configured caption serves as the closed label that blinking returns
            // to.
            closedLabel = tabs.get(voteTabIndex).caption;
        }

        openLabel = getResources().getString(R.string.open);

        tabTextColor = ContextCompat.getColor(this, R.color.colorBottomTabText);
    }

    private String getTabType(int position) {
        return tabs.get(position).type;
    }

    /**
     * The offscreen limit equals the fragment count, so every tab's fragment stays created. That
     * lets getLatestFragment, getLiveFragment and the LViS callbacks reach tabs that are not
     * showing.
     */
    private void setupViewPager() {
        viewPager = (VerticalViewPager) findViewById(R.id.view_pager);
        viewPager.setIsVertical(RMApplication.isTablet);
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(tabFragments.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Analytics go by fixed position. For example, selecting page 2 logs vote events
                // whatever tab type sits at 2.
                if (position == 0) {
                    RMApplication.globalTracker.trackEvent(GATracker.Category.NAV, GATracker.Action.LATEST);
                    RMApplication.globalTracker.trackEvent(GATracker.Category.GRID, GATracker.Action.VIEW);
                } else if (position == 1) {
                    RMApplication.globalTracker.trackEvent(GATracker.Category.NAV, GATracker.Action.LIVE);
                    RMApplication.globalTracker.trackEvent(GATracker.Category.LIVE, GATracker.Action.VIEW, getLiveEventLabel());
                } else if (position == 2) {
                    RMApplication.globalTracker.trackEvent(GATracker.Category.NAV, GATracker.Action.VOTE);
                    RMApplication.globalTracker.trackEvent(GATracker.Category.VOTE, GATracker.Action.VIEW);
                } else if (position == 3) {
                    RMApplication.globalTracker.trackEvent(GATracker.Category.NAV, GATracker.Action.WIN);
                    RMApplication.globalTracker.trackEvent(GATracker.Category.WIN, GATracker.Action.VIEW);
                } else if (position == 4) {
                    RMApplication.globalTracker.trackEvent(GATracker.Category.NAV, GATracker.Action.MORE);
                    RMApplication.globalTracker.trackEvent(GATracker.Category.XPLORE, GATracker.Action.VIEW);
                }

                // getLatestFragment() returns null when no LatestFragment is attached, and in
                // that case there is nothing to resume or pause.
                LatestFragment latestFragment = getLatestFragment();
                // Calls the fragment's onResume or onPause directly, so its resume logic runs only
                // while page 0 is the showing page.
                if (latestFragment != null && position == 0) {
                    latestFragment.onResume();
                } else if (latestFragment != null) {
                    latestFragment.onPause();
                }

                // The back button shows only for the latest tab with a detail open.
                // isLatestDetailOpen is false on tablets, so tablets never get it from here.
                if (LATEST_TAB_TYPE.equals(getTabType(position))) {
                    if (isLatestDetailOpen()) {
                        showBackButton();
                    } else {
                        hideBackButton();
                    }
                } else {
                    hideBackButton();
                }

                // Saved before sending, so getCurrentScreen and the bridge report the same index.
                currentTab = position;
                if (RMApplication.reactBridge != null) {
                    RMApplication.reactBridge.sendActiveScreenChanged(String.valueOf(currentTab));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * setupWithViewPager makes one tab per adapter page (tabs.size()), and each then gets a custom
     * view. The listener swaps a tab's title colour and swaps its icon between icon and
     * selected_icon as it gains or loses selection.
     */
    private void setupTabLayout() {
        final TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(tabPagerAdapter.createTabView(i));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Drives the pager from the tab bar, because paging is off and swipes cannot
                // change pages.
                viewPager.setCurrentItem(tab.getPosition());
                closeMenuItemFragment();

                TextView text = (TextView) tab.getCustomView().findViewById(R.id.title);
                text.setTextColor(selectedTabTextColor);

                Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(getTabs().get((tabLayout.getSelectedTabPosition())).selected_icon))
                        .into((ImageView) tab.getCustomView().findViewById(R.id.icon));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView text = (TextView) tab.getCustomView().findViewById(R.id.title);
                text.setTextColor(unselectedTabTextColor);

                Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(getTabs().get(tab.getPosition()).icon))
                        .into((ImageView) tab.getCustomView().findViewById(R.id.icon));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                closeMenuItemFragment();

                TextView text = (TextView) tab.getCustomView().findViewById(R.id.title);
                text.setTextColor(selectedTabTextColor);

                Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(getTabs().get((tabLayout.getSelectedTabPosition())).selected_icon))
                        .into((ImageView) tab.getCustomView().findViewById(R.id.icon));
            }
        });

        // Treats TabLayout's first child as the strip of tab views. On ACTION_DOWN each view
        // reports its position to React before selection happens; returning false lets the tab
        // still receive the touch and select normally.
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            tabView.setTag(Integer.valueOf(i));
            tabView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        int position = (Integer) view.getTag();
                        if (RMApplication.reactBridge != null) {
                            currentTab = position;
                            RMApplication.reactBridge.sendActiveScreenChanged(String.valueOf(currentTab));
                        }
                    }
                    return false;
                }
            });
        }

        // Marks tab 0 selected. If it is already selected the reselect callback runs instead, and
        // that also paints it selected, so tab 0 starts highlighted either way.
        tabLayout.getTabAt(0).select();
    }

    /**
     * Rebuilds the tablet column from tabs, giving each view the configured height. A click
     * highlights the view, moves the pager, closes any menu item overlay and reports the tab to
     * React. This runs on phones too, where the column stays hidden.
     */
    private void setupTabletTabs() {
        tabletTabsLayout = (LinearLayout) findViewById(R.id.tablet_tabs_layout);
        tabletTabsLayout.removeAllViews();

        int h = getResources().getDimensionPixelSize(R.dimen.tablet_tab_text_image_height);

        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            final View tabView = getLayoutInflater().inflate(R.layout.view_tab_tablet, null);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
            layoutParams.gravity = Gravity.CENTER;
            tabView.setLayoutParams(layoutParams);

            bindTabView(tabView, tabs.get(i));

            tabletTabsLayout.addView(tabView);

            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    updateTabletTabSelection(index);
                    // indexOfChild gives the same value as index, because the views are added in
                    // tab order after removeAllViews.
                    viewPager.setCurrentItem(tabletTabsLayout.indexOfChild(tabView));
                    closeMenuItemFragment();

                    if (RMApplication.reactBridge != null) {
                        currentTab = index;
                        RMApplication.reactBridge.sendActiveScreenChanged(String.valueOf(currentTab));
                    }
                }
            });
        }

        // Clicking the first view sets the starting highlight and pager page through the same path
        // a user tap takes.
        if (tabletTabsLayout.getChildCount() > 0) {
            tabletTabsLayout.getChildAt(0).callOnClick();
        }
    }

    /**
     * Gives only the view at index the selected state, the selected colour and selected_icon, and
     * resets every other view. An index past the end leaves all views unselected.
     */
    private void updateTabletTabSelection(int index) {
        for (int i = 0; i < tabletTabsLayout.getChildCount(); i++) {
            View tabView = tabletTabsLayout.getChildAt(i);
            if (tabView != null) {
                if (i == index) {
                    tabletTabsLayout.getChildAt(index).setSelected(true);

                    TextView text = (TextView) tabletTabsLayout.getChildAt(index).findViewById(R.id.title);
                    text.setTextColor(selectedTabTextColor);

                    Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(getTabs().get(index).selected_icon))
                            .into((ImageView) tabletTabsLayout.getChildAt(index).findViewById(R.id.icon));
                } else {
                    tabletTabsLayout.getChildAt(i).setSelected(false);

                    TextView text = (TextView) tabletTabsLayout.getChildAt(i).findViewById(R.id.title);
                    text.setTextColor(unselectedTabTextColor);

                    Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(getTabs().get(i).icon))
                            .into((ImageView) tabletTabsLayout.getChildAt(i).findViewById(R.id.icon));
                }
            }
        }
    }

    /**
     * Sets a tablet tab's caption and its unselected icon; updateTabletTabSelection later swaps
     * the icon on selection.
     */
    private void bindTabView(View view, AppSettings.Tab tab) {
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(tab.caption);

        ImageView image = (ImageView) view.findViewById(R.id.icon);
        Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(tab.icon)).into(image);
    }

    /**
     * Moves the highlight between the last tab, taken as the menu tab, and the pager's current tab
     * without changing the page. Example: 5 tabs on page 0. menu=true paints tab 4 selected and
     * tab 0 plain and sets currentTab to 4; menu=false then reverses this and sets currentTab back
     * to 0.
     */
    private void updateTabSelection(boolean menu) {
        int activeColor;
        if (menu) {
            activeColor = selectedTabTextColor;
        } else {
            activeColor = unselectedTabTextColor;
        }
        int inactiveColor;
        if (menu) {
            inactiveColor = unselectedTabTextColor;
        } else {
            inactiveColor = selectedTabTextColor;
        }

        int menuIndex = tabs.size() - 1;
        int oldIndex = viewPager.getCurrentItem();

        if(RMApplication.isTablet) {
            TextView menuLabel = (TextView) tabletTabsLayout.getChildAt(menuIndex).findViewById(R.id.title);
            menuLabel.setTextColor(activeColor);
            TextView oldText = (TextView) tabletTabsLayout.getChildAt(oldIndex).findViewById(R.id.title);
            oldText.setTextColor(inactiveColor);

            Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(menu ? getTabs().get(menuIndex).selected_icon : getTabs().get(menuIndex).icon))
                    .into((ImageView) tabletTabsLayout.getChildAt(menuIndex).findViewById(R.id.icon));
            Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(menu ? getTabs().get(oldIndex).icon : getTabs().get(oldIndex).selected_icon))
                    .into((ImageView) tabletTabsLayout.getChildAt(oldIndex).findViewById(R.id.icon));
        } else {
            TextView menuLabel = (TextView) tabLayout.getTabAt(menuIndex).getCustomView().findViewById(R.id.title);
            menuLabel.setTextColor(activeColor);
            TextView oldText = (TextView) tabLayout.getTabAt(oldIndex).getCustomView().findViewById(R.id.title);
            oldText.setTextColor(inactiveColor);

            Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(menu ? getTabs().get(menuIndex).selected_icon : getTabs().get(menuIndex).icon))
                    .into((ImageView) tabLayout.getTabAt(menuIndex).getCustomView().findViewById(R.id.icon));
            Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(menu ? getTabs().get(oldIndex).icon : getTabs().get(oldIndex).selected_icon))
                    .into((ImageView) tabLayout.getTabAt(oldIndex).getCustomView().findViewById(R.id.icon));
        }

        currentTab = menu ? menuIndex : oldIndex;
        if (RMApplication.reactBridge != null) {
            RMApplication.reactBridge.sendActiveScreenChanged(String.valueOf(currentTab));
        }
    }

    /**
     * Casts by index; a null result means the config has no music tab.
     */
    private AppleMusicFragment getMusicFragment() {
        if (musicTabIndex != -1) {
            return (AppleMusicFragment) tabFragments.get(musicTabIndex);
        }
        return null;
    }

    /**
     * Offline, it shows a retry dialog whose button calls this method again, and it opens only
     * once the network is up. onInit with false is the first init, which loads events, subscribes
     * page 0, refreshes the fragments, schedules deep links and starts music. A successful
     * reconnect only updates the vote fragment and closes the countdown.
     */
    private void connectLViS() {
        if (!NetworkTools.isConnected(this)) {
            showErrorDialog(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    connectLViS();
                }
            });
            return;
        }

        MLog.d(TAG, "LViS open");
        LViS.getInstance().open(new LViSObserver() {
            @Override
            public void onInit(final boolean successfulReconnect) {
                MLog.d(TAG, "LViS onInit reinit=" + successfulReconnect);

                if (!successfulReconnect) {
                    // Replaces the list with a fresh filtered and sorted snapshot of all events
                    // the service knows.
                    latestEvents = getLatestEvents();

                    subscribeToLatestEvents();
                    refreshVoteFragment();
                    refreshLiveFragment();
                    // A deep link that arrived before any events were loaded returned early in
                    // handleDeepLink, so it is tried again here.
                    scheduleDeepLinkOpen();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppleMusicFragment musicFragment = getMusicFragment();
                            if (musicFragment == null) return;
                            musicFragment.start();
                        }
                    });
                }

                // getEvratoVoteFragment returns null when no EvratoVoteFragment is attached, and
                // then this block does nothing.
                EvratoVoteFragment voteFragment = getEvratoVoteFragment();
                if (voteFragment != null) {
                    if (!successfulReconnect) {
                        voteFragment.startVotingFlow();
                    } else {
                        voteFragment.connectionChanged(true);
                    }
                }

                reconnectionView.close();
            }

            @Override
            public void onScheduleReinit(long backoffMillis) {
                MLog.d(TAG, "LViS onScheduleReinit backoffMillis=" + backoffMillis);

                reconnectionView.show(backoffMillis);
                EvratoVoteFragment voteFragment = getEvratoVoteFragment();
                if (voteFragment != null) {
                    voteFragment.connectionChanged(false);
                }
            }

            @Override
            public void onMessageReceived(Message message) {

            }

            // Vote and live events only refresh their fragments. Any other event is appended to
            // latestEvents and subscribed as the new page 0. pageIndex is raised first so that
            // loadMore's next page still points at the same older event.
            @Override
            public void onEventPublished(Event event) {
                MLog.d(TAG, "LViS onEventPublished event=" + event.getName());

                if (LViSBridge.isVoteEvent(event)) {
                    refreshVoteFragment();
                } else if (LViSBridge.isLiveEvent(event)) {
                    refreshLiveFragment();
                } else {
                    latestEvents.add(event);
                    pageIndex++;
                    subscribe(0);
                }
            }

            @Override
            public void onSettingsChanged() {
                PrefsTools.writeString("key_need_to_restart", String.valueOf(true));
            }
        });
    }

    /**
     * Keeps both latest and 24-plus events, so 24-plus events take part in paging and can lend
     * their buffered elements to later pages.
     */
    public List<Event> getLatestEvents() {
        List<Event> eventsAll = LViS.getInstance().getAllEvents();
        List<Event> latestEvents = new ArrayList<>();
        for (Event event : eventsAll) {
            if (LViSBridge.isLatestEvent(event) || LViSBridge.isLatest24PlusEvent(event)) {
                latestEvents.add(event);
            }
        }
        sortEventsByTime(latestEvents);
        return latestEvents;
    }

    /**
     * Ascending by a per-event key in seconds: end time for 24-plus events, start time for others.
     * A 24-plus event whose end time is not positive counts as now. Example: start 100 versus a
     * 24-plus event with end 50 gives the 24-plus event first.
     */
    private void sortEventsByTime(List<Event> events) {
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event o1, Event o2) {
                long o1EventEndAt = o1.getEndAt() > 0 ? o1.getEndAt() : (System.currentTimeMillis() / 1000);
                long o2EventEndAt = o2.getEndAt() > 0 ? o2.getEndAt() : (System.currentTimeMillis() / 1000);
                long o1EventTime = LViSBridge.isLatest24PlusEvent(o1) ? o1EventEndAt : o1.getStartAt();
                long o2EventTime = LViSBridge.isLatest24PlusEvent(o2) ? o2EventEndAt : o2.getStartAt();
                return (int) (o1EventTime - o2EventTime);
            }
        });
    }

    /**
     * Keeps the order of getAllEvents; callers treat the last match as the current live event.
     */
    public List<Event> getLiveEvents() {
        List<Event> eventsAll = LViS.getInstance().getAllEvents();
        List<Event> liveEvents = new ArrayList<>();
        for (Event event : eventsAll) {
            if (LViSBridge.isLiveEvent(event)) {
                liveEvents.add(event);
            }
        }
        return liveEvents;
    }

    public List<Event> getVoteEvents() {
        List<Event> eventsAll = LViS.getInstance().getAllEvents();
        List<Event> voteEvents = new ArrayList<>();
        for (Event event : eventsAll) {
            if (LViSBridge.isVoteEvent(event)) {
                voteEvents.add(event);
            }
        }
        return voteEvents;
    }

    public List<Event> getLatest24PlusEvents() {
        List<Event> eventsAll = LViS.getInstance().getAllEvents();
        List<Event> latest24PlusEvents = new ArrayList<>();
        for (Event event : eventsAll) {
            if (LViSBridge.isLatest24PlusEvent(event)) {
                latest24PlusEvents.add(event);
            }
        }
        sortEventsByTime(latest24PlusEvents);
        return latest24PlusEvents;
    }

    /**
     * "open" only when the last live event is ACTIVE; with no live events, or any other state, the
     * label is "closed".
     */
    public String getLiveEventLabel() {
        List<Event> liveEvents = getLiveEvents();
        if (liveEvents.size() > 0) {
            Event event = liveEvents.get(liveEvents.size() - 1);
            if (event.getState() == Event.State.ACTIVE) {
                return "open";
            }
        }

        return "closed";
    }

    public List<GridCell> getGridCells() {
        // Returns the shared list itself, so the fragment sees later inserts and removals after
        // each notifyGrid.
        return gridCells;
    }

    /**
     * With no latest events subscribe(0) finds nothing, and notifyNoData still resets the grid so
     * the fragment can show its empty state.
     */
    private void subscribeToLatestEvents() {
        MLog.d(TAG, "subscribeToLatestEvents latestEvents=" + this.latestEvents.size());
        boolean subscribed = subscribe(0);
        if (!subscribed) {
            notifyNoData();
        }
    }

    private void refreshLiveFragment() {
        // Passes the last live event, or null when there is none, so the fragment can clear
        // itself.
        LiveFragment liveFragment = getLiveFragment();
        if (liveFragment == null) return;

        List<Event> liveEvents = getLiveEvents();
        Event event = (liveEvents.size() > 0) ? liveEvents.get(liveEvents.size() - 1) : null;
        liveFragment.setEvent(event);
    }

    private void refreshVoteFragment() {
        // getEvratoVoteFragment returns null when no EvratoVoteFragment is attached, and then
        // nothing is refreshed.
        EvratoVoteFragment voteFragment = getEvratoVoteFragment();
        if (voteFragment == null) return;

        List<Event> voteEvents = getVoteEvents();
        Event event = (voteEvents.size() > 0) ? voteEvents.get(voteEvents.size() - 1) : null;
        voteFragment.setEvent(event);
    }

    /**
     * Asks for the next older page and rolls pageIndex back if there is none, so repeated calls at
     * the end do not drift. Example: 3 events, pageIndex 2, page 3 gives eventsLeft 0, pageIndex
     * returns to 2 and the call returns false. True means a request was sent, not that it
     * succeeded.
     */
    public boolean loadMore() {
        MLog.d(TAG, "loadMore");
        pageIndex++;
        final int page = pageIndex;
        boolean subscribed = subscribe(page);

        if (!subscribed) {
            pageIndex--;
        }

        return subscribed;
    }

    /**
     * Maps a page to an event counted back from the newest. Example: 5 events, page 0 gives index
     * 4, page 4 gives index 0, and page 5 leaves no events and returns false.
     */
    public boolean subscribe(final int page) {
        List<Event> latestEvents = this.latestEvents;
        int eventsLeft = latestEvents.size() - page;
        if (eventsLeft > 0) {
            Event event = latestEvents.get(latestEvents.size() - 1 - page);
            subscribeEventPage(page, event);
            return true;
        } else {
            MLog.d(TAG, "no more events to subscribe");
            return false;
        }
    }

    /**
     * Asynchronous. On success the page's elements become grid cells, the grid is reset and a live
     * callback is registered for the event; on failure a toast shows the error and the grid is
     * reset anyway.
     */
    private void subscribeEventPage(final int page, final Event event) {
        MLog.d(TAG, "subscribe page=" + page + " event=" + event.getName());

        LViS.getInstance().subscribe(event, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                // Each element is paired with this page's event when that event's history holds
                // it, otherwise with the first 24-plus event whose history holds it; elements
                // found in neither are dropped.
                List<Element> eventHistory = collectElementsForPage(page, event);

                List<Event> latest24PlusEvents = getLatest24PlusEvents();
                List<Pair<Event, Element>> eventElements = new ArrayList<>();
                for (Element element : eventHistory) {
                    if (event.getHistory().contains(element)) {
                        eventElements.add(new Pair<Event, Element>(event, element));
                    } else {
                        for (Event latest24PlusEvent : latest24PlusEvents) {
                            if (latest24PlusEvent.getHistory().contains(element)) {
                                eventElements.add(new Pair<Event, Element>(latest24PlusEvent, element));
                                break;
                            }
                        }
                    }
                }
                List<GridCell> pageGridCells = GridHelper.wrapHistoryElements(eventElements);
                // Page 0 is the newest event, so its cells go in front of anything already
                // present; older pages from loadMore go at the end.
                if (page == 0) { // reset
                    gridCells.addAll(0, pageGridCells);
                } else {
                    gridCells.addAll(pageGridCells);
                }

                MLog.d(TAG, "subscribed event=" + event.getName() + " history=" + eventHistory.size() + " gridCells=" + gridCells.size());

                notifyGrid(true);

                // Registered only after the history is in gridCells, so cells published later are
                // put on top of an already filled grid.
                registerEventCallback(event);
            }

            @Override
            public void onFailed(String errorMessage) {
                MLog.d(TAG, "onFailed error=" + errorMessage);
                showToast(errorMessage);
                notifyNoData();
            }
        });
    }

    /**
     * Builds one page's element list in the event's own history list, sorted newest first. Future
     * events return an empty list. Buffered elements published at or after the end of the next
     * older event move into a latest event. The oldest event, at index 0, also takes whatever is
     * left in the buffer.
     */
    private List<Element> collectElementsForPage(int page, Event event) {
        if (event.getStartAt() > (System.currentTimeMillis() / 1000)) {
            return new ArrayList<>();
        }

        List<Event> latestEvents = this.latestEvents;
        // The next older event is the entry just before this page's event. Example: 4 events, page
        // 1 means the event is at index 2, so nextEvent is at index 1. With no older entry the
        // event itself is used.
        Event nextEvent = latestEvents.size() >= page + 2 ? latestEvents.get(latestEvents.size() - 2 - page) : event;
        final long eventEndAt = nextEvent.getEndAt();

        List<Element> history = event.getHistory();
        // 24-plus events show nothing under their own page; their elements wait in the buffer for
        // a newer latest event to claim them.
        if (LViSBridge.isLatest24PlusEvent(event)) {
            bufferedElements.addAll(history);
            history.clear();
        }

        List<Element> newElements = new ArrayList<>();
        if(LViSBridge.isLatestEvent(event)) {
            for (Element bufferedElement : bufferedElements) {
                if (bufferedElement.getPublishedAt() >= eventEndAt) {
                    newElements.add(bufferedElement);
                }
            }
        }

        history.addAll(newElements);
        // Claimed elements leave the buffer, so no later page claims them again.
        bufferedElements.removeAll(newElements);

        int eventIndex = latestEvents.indexOf(event);
        if (eventIndex == 0) {
            history.addAll(bufferedElements);
        }

        Collections.sort(history, new Comparator<Element>() {
            @Override
            public int compare(Element o1, Element o2) {
                // Descending by publish time, so the newest element comes first on the page.
                return (int) (o2.getPublishedAt() - o1.getPublishedAt());
            }
        });

        return history;
    }

    /**
     * Keeps the grid live for one subscribed event. Published elements go to the front unless an
     * equal cell (by GridCell equality) is already there. Updates go straight to LatestFragment.
     * Revoked elements are removed by id, their overlays are closed, and the detail is reopened
     * when it was showing the revoked element.
     */
    private void registerEventCallback(final Event event) {
        event.registerCallback(new Event.Callback() {
            @Override
            public void onElementPublished(Element element) {
                MLog.d(TAG, "event=" + event.getName() + " onElementPublished element=" + element.getClass().getSimpleName());
                GridCell gridCell = GridHelper.wrapPublishedElement(event, element);

                if (!gridCells.contains(gridCell)) {
                    gridCells.add(0, gridCell);
                    // An ad scroller element forces a full grid reset and scrolls the grid to the
                    // top; other new cells use the lighter, non-reset notify.
                    if (LViSBridge.isAdScrollerElement(gridCell.getElement())) {
                        notifyGrid(true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getLatestFragment().scrollToTop();
                            }
                        });
                    } else {
                        notifyGrid(false);
                    }
                }

                // Checked even when the cell was already in the grid; showSstoPromo decides
                // whether anything actually appears.
                if (LViSBridge.isSSTOPromoElement(element)) {
                    showSstoPromo(element);
                }
            }

            @Override
            public void onElementUpdated(final Element element) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MLog.d(TAG, "event=" + event.getName() + " onElementUpdated element=" + element.getClass().getSimpleName());
                        getLatestFragment().update(event, element);
                    }
                });
            }

            @Override
            public void onElementRevoked(Element element) {
                MLog.d(TAG, "event=" + event.getName() + " onElementRevoked element=" + element.getClass().getSimpleName());

                // Stays -1 when no cell matches the id, and reopenDetailAfterRevoke then falls
                // back to index 0.
                int revokedIndex = -1;

                GridCell revoked = null;
                for (GridCell gridCell : gridCells) {
                    if (gridCell.getElement().getId() == element.getId()) {
                        revoked = gridCell;
                        break;
                    }
                }
                if (revoked != null) {
                    // The index is read before removal, so it is the revoked cell's old position,
                    // which the tablet reopen uses to choose a neighbour.
                    revokedIndex = gridCells.indexOf(revoked);
                    gridCells.remove(revoked);
                    if (LViSBridge.isSSTOElement(revoked.getElement())) {
                        removeSstoFragment();
                    }
                    if (LViSBridge.isGTLElement(revoked.getElement())) {
                        removeGtlFragment();
                    }
                }

                notifyGrid(true);

                LatestFragment latestFragment = getLatestFragment();
                if (latestFragment == null)
                    return;
                long activeId = latestFragment.getActiveElementId();
                if (latestFragment != null && activeId == element.getId()) {
                    reopenDetailAfterRevoke(revokedIndex);
                }
            }

            @Override
            public void onStateChanged(Event.State state) {

            }

            @Override
            public void onUpdated() {}
        });
    }

    /**
     * Closes the open detail on every device. Tablets also open the cell just above the revoked
     * one after 500 ms, for example index 3 gives 2 and index 0 stays 0.
     */
    private void reopenDetailAfterRevoke(final int revokedIndex) {
        final LatestFragment latestFragment = getLatestFragment();
        latestFragment.closeDetailFragment();

        if (RMApplication.isTablet && !isFinishing()) {
            final int moveToIndex = revokedIndex > 0 ? revokedIndex - 1 : 0;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            latestFragment.showNextDetailElementForTablet(moveToIndex);
                        }
                    }, 500);
                }
            });
        }
    }

    /**
     * No data still forces a full reset, so the fragment redraws from whatever gridCells now
     * holds.
     */
    private void notifyNoData() {
        MLog.d(TAG, "notifyNoData");

        notifyGrid(true);
    }

    /**
     * Posted to the UI thread because LViS callbacks call it, and the fragment is looked up when
     * the post runs. reset=true redraws the whole grid; false is passed on for a lighter update.
     */
    private void notifyGrid(final boolean reset) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLatestFragment().notifyGrid(reset);
            }
        });
    }

    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast does not hold a reference to this
                // activity.
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sum of scroll deltas in the current direction; it drives the visible/hidden switch in
     * onScrolledVertically.
     */
    private int scrollAccumulator = 0;

    private boolean scrollVisible = true;

    /**
     * Switches state only after more than 20 px of travel in one direction. The check runs before
     * this call's dy is added. Example: visible, dy 15 then 10 brings the total to 25, so the next
     * call flips to hidden and resets the sum to 0. Deltas against the current direction are
     * ignored.
     */
    public void onScrolledVertically(int dy) {
        if (scrollAccumulator > 20 && scrollVisible) {
            scrollVisible = false;
            scrollAccumulator = 0;
        } else if (scrollAccumulator < -20 && !scrollVisible) {
            scrollVisible = true;
            scrollAccumulator = 0;
        }

        if (scrollVisible && dy > 0 || !scrollVisible && dy < 0) {
            scrollAccumulator += dy;
        }
    }

    /**
     * Phone only. When the selected tab is the LatestFragment and one of its child fragments is a
     * BaseReactFragment (the detail), it closes the detail and consumes the back press.
     */
    private boolean closeLatestDetailIfOpen() {
        Fragment fragment = tabFragments.get(tabLayout.getSelectedTabPosition());

        if (!RMApplication.isTablet && fragment instanceof LatestFragment) {

            List<Fragment> fragments = (fragment).getChildFragmentManager().getFragments();
            if (fragments == null) return false;

            for (Fragment childFragment : fragments) {
                if (childFragment != null && childFragment instanceof BaseReactFragment) {
                    ((LatestFragment) fragment).closeDetailFragment();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Phones only, because tablets show details without this back-button handling; a
     * BaseReactFragment child counts as an open detail.
     */
    private boolean isLatestDetailOpen() {
        if (RMApplication.isTablet || getLatestFragment() == null) return false;

        List<Fragment> fragments = getLatestFragment().getChildFragmentManager().getFragments();
        if (fragments == null) return false;

        for (Fragment fragment : fragments) {
            if (fragment != null && fragment instanceof BaseReactFragment) {
                return true;
            }
        }

        return false;
    }

    /**
     * Takes the fragment at the pager's current position in the support manager's list and lets a
     * web view fragment there step back in its own history first.
     */
    private boolean handleWebviewBack() {
        Fragment fragment = getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem());
        return fragment instanceof AdvancedWebviewFragment && ((AdvancedWebviewFragment) fragment).handleBack();
    }

    /**
     * In the back chain a true result only consumes the press; nothing is closed while an SSTO
     * fragment is open on the latest tab on a phone.
     */
    private boolean isSstoFragmentOpen() {
        Fragment fragment = tabFragments.get(tabLayout.getSelectedTabPosition());
        return !RMApplication.isTablet && fragment instanceof LatestFragment && getLatestFragment() != null && getLatestFragment().isSSTOFragmentOpen();
    }

    /**
     * A promo appears only when the screen is resumed, position 0 is showing, the filter is closed
     * and no detail is open other than a Data element's detail.
     */
    private void showSstoPromo(final Element element) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean showSsto = resumed && isLatestTabActive() && !isFilterOpen() && getLatestFragment() != null &&
                        (getLatestFragment().getDetailFragment() == null || (getLatestFragment().getDetailFragment() != null && getLatestFragment().getDetailFragment().getElement() instanceof Data));
                if (showSsto) {
                    getLatestFragment().showSSTOFragment(element);
                }
            }
        });
    }

    /**
     * Runs on the UI thread and removes the SSTO fragment only when the latest tab is selected and
     * one is open.
     */
    private void removeSstoFragment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Fragment fragment = tabFragments.get(tabLayout.getSelectedTabPosition());
                if (fragment instanceof LatestFragment && getLatestFragment() != null && getLatestFragment().isSSTOFragmentOpen()) {
                    getLatestFragment().removeSSTOFragment();
                }
            }
        });
    }

    /**
     * Phone only; true when the latest tab has a GTL fragment open that reports it can go back,
     * and onBackPressed then consumes the press.
     */
    private boolean canGoBackGtl() {
        Fragment fragment = tabFragments.get(tabLayout.getSelectedTabPosition());
        return !RMApplication.isTablet && fragment instanceof LatestFragment && getLatestFragment() != null && getLatestFragment().isGTLFragmentOpen() &&
                getLatestFragment().isGTLFragmentCanGoBack();
    }

    /**
     * Same UI-thread guard as removeSstoFragment, applied to the GTL fragment when its element is
     * revoked.
     */
    private void removeGtlFragment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Fragment fragment = tabFragments.get(tabLayout.getSelectedTabPosition());
                if (fragment instanceof LatestFragment && getLatestFragment() != null && getLatestFragment().isGTLFragmentOpen()) {
                    getLatestFragment().removeGTLFragment();
                }
            }
        });
    }

    private boolean isFilterOpen() {
        return getLatestFragment() != null && getLatestFragment().isFilterOpen();
    }

    /**
     * True only when the latest tab is selected and removeFilterFragment reports that it removed a
     * filter.
     */
    private boolean closeFilterIfOpen() {
        Fragment fragment = tabFragments.get(tabLayout.getSelectedTabPosition());
        return fragment instanceof LatestFragment && getLatestFragment() != null &&
                getLatestFragment().removeFilterFragment();
    }

    /**
     * Pops the activity's back stack only while the shop tab is selected and the stack has
     * entries.
     */
    private boolean popShopBackStack() {
        Fragment fragment = tabFragments.get(tabLayout.getSelectedTabPosition());
        if (fragment instanceof ShopFragment && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Pops the music fragment's own child stack whichever tab is selected, as long as that stack
     * has entries.
     */
    private boolean popMusicChildBackStack() {
        Fragment fragment = getMusicFragment();
        boolean backstacked = fragment != null && fragment.getChildFragmentManager().getBackStackEntryCount() > 0;

        if (backstacked) {
            fragment.getChildFragmentManager().popBackStack();
            return true;
        }

        return false;
    }

    /**
     * Finds the thanks page by its class-name tag; while it is shown the back press is consumed.
     */
    private boolean isShopThanksPageShown() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ShopThanksPageFragment.class.getSimpleName());
        return (fragment != null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While navigation is disabled every touch is dropped here, before any view sees it.
        if (navigationDisabled) return false;
        return super.dispatchTouchEvent(ev);
    }

    private boolean navigationDisabled = false;

    public void setNavigationEnabled(boolean enabled) {
        navigationDisabled = !enabled;
    }

    /**
     * The first handler that returns true ends the chain, so order sets priority: web view
     * history, the menu item overlay (which also restores the tab highlight), GTL, SSTO, filter,
     * latest detail, the thanks page, music, then shop. If none applies the task moves to the
     * background; any exception finishes the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            if (handleWebviewBack()) {
                return;
            } else if (closeMenuItemChildFragment()) {
                return;
            } else if (closeMenuItemFragment()) {
                updateTabSelection(false);
                return;
            } else if (canGoBackGtl()) {
                return;
            } else if (isSstoFragmentOpen()) {
                return;
            } else if (closeFilterIfOpen()) {
                return;
            } else if (closeLatestDetailIfOpen()) {
                return;
            } else if (isShopThanksPageShown()) {
                return;
            } else if (popMusicChildBackStack()) {
                return;
            } else if (popShopBackStack()) {
                return;
            } else {
                moveTaskToBack(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * An "internal" target opens the configured URL inside the app in the primary colour; any
     * other value opens it externally. The click is tracked either way.
     */
    public void onSponsorLogoClick(View view) {
        String url = AppSettings.getString("app_header_click");
        if ("internal".equals(AppSettings.getString("app_header_target"))) {
            UrlTools.openUrlInternally(this, url, R.color.colorPrimary);
        } else {
            UrlTools.openUrlExternally(this, url);
        }
        RMApplication.globalTracker.trackEvent(GATracker.Category.HEADER_AD, GATracker.Action.CLICK);
    }

    public void onEvratoLogoClick(View view) {
        UrlTools.openUrlExternally(this, "http://vendor.example");
    }

    public void onOpenFilter(View view) {
        // Assumes a LatestFragment is attached; getLatestFragment returns null otherwise.
        getLatestFragment().showFilterFragment();
    }

    public void onCloseFilter(View view) {
        getLatestFragment().removeFilterFragment();
    }

    /**
     * The dialog cannot be cancelled, so retry is the only way out. Retry dismisses the dialog and
     * then runs the listener, which in connectLViS tries again and shows a fresh dialog if still
     * offline.
     */
    private void showErrorDialog(final View.OnClickListener positiveListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) dialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                LayoutInflater li = getLayoutInflater();
                builder.setCancelable(false);
                View v = li.inflate(R.layout.dialog_error, null);

                TextView title = (TextView) v.findViewById(R.id.title);
                TextView text = (TextView) v.findViewById(R.id.text);
                Button button = (Button) v.findViewById(R.id.button);

                title.setText(R.string.network_error);
                text.setText(R.string.error_no_internet_connection);
                button.setText(R.string.retry);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        positiveListener.onClick(view);
                    }
                });

                builder.setView(v);
                dialog = builder.create();

                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                dialog.show();

                GlobalHelper.fixDialogWidth(HomeActivity.this, dialog);
            }
        });
    }

    /**
     * Runs openAnyURI on a background executor thread after 2 seconds, reading pendingDeepLink at
     * that moment; openAnyURI returns at once when it is null.
     */
    private void scheduleDeepLinkOpen() {
        ScheduledExecutorService ex = Executors.newSingleThreadScheduledExecutor();

        ex.schedule(new Runnable() {
            @Override
            public void run() {
                openAnyURI(pendingDeepLink);
            }
        }, 2, TimeUnit.SECONDS);
    }

    private void handleDeepLink() {
        // Acts only while resumed, and checks again inside the post because the activity may pause
        // before the runnable runs.
        if (resumed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (resumed && !isFinishing() && getLatestFragment() != null) {
                        getLatestFragment().switchFromDiscoverToLatest();
                    }

                    // Gives up when there is no link or no events are loaded yet; the scheduled
                    // reopen after LViS init covers the second case.
                    if (TextUtils.isEmpty(pendingDeepLink) ||
                            LViS.getInstance().getAllEvents().size() == 0) return;

                    MLog.d(TAG, "handleDeepLink mDeepLink=" + pendingDeepLink);
                    // Decodes the stored link in place, so later handlers read the decoded form.
                    pendingDeepLink = Uri.decode(pendingDeepLink);
                    final String uri = DeepLinksHelper.getAppUri(pendingDeepLink);
                    final String eventId = DeepLinksHelper.getUrlParameter(pendingDeepLink, "eventId");
                    final String elementId = DeepLinksHelper.getUrlParameter(pendingDeepLink, "elementId");

                    Log.d(TAG, "handleDeepLink appUri: " + uri);
                    // Opens every tab whose uri equals the app URI; with several matches the last
                    // openTab wins.
                    for (int i = 0; i < tabs.size(); i++) {
                        if (uri.equals(tabs.get(i).uri)) {
                            openTab(i);
                        }
                    }

                    Log.d(TAG, "handleDeepLink elementId=" + elementId);
                    Log.d(TAG, "handleDeepLink eventId=" + eventId);
                    final List<Event> events = LViS.getInstance().getAllEvents();

                    // Both ids are needed to open an element. Only the first event whose id
                    // matches is used, and live events are only logged.
                    if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(elementId)) {
                        for (final Event event : events) {
                            if (event.getId().equals(eventId)) {
                                Log.d(TAG, "handleDeepLink event found");
                                if (LViSBridge.isLiveEvent(event)) {
                                    Log.d(TAG, "event mode: live");
                                } else {
                                    Log.d(TAG, "handleDeepLink subscribe event = " + event.getId());
                                    // Subscribes before searching, so the event's history is
                                    // loaded when the element is looked up by its numeric id.
                                    LViS.getInstance().subscribe(event, new ResultCallback<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean isActive) {
                                            Log.d(TAG, "handleDeepLink subscribe onSuccess");
                                            for (final Element element : event.getHistory()) {
                                                if (element.getId() == Long.valueOf(elementId)) {
                                                    Log.d(TAG, "handleDeepLink element found");

                                                    // Re-checks the screen state after the asynchronous
                                                    // subscribe, because the user may have left in the
                                                    // meantime.
                                                    if (resumed && !isFinishing() && getLatestFragment().isAdded()) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Log.d(TAG, "handleDeepLink showElement element=" + element.getId());
                                                                // The element opens as a square grid cell built for
                                                                // this event.
                                                                GridCell gridCell = new GridCell(GridCell.Type.Square, event, element);
                                                                gridCell.view();
                                                                getLatestFragment().showElement(gridCell);
                                                            }
                                                        });
                                                    }
                                                    break;
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailed(String s) {
                                            Log.d(TAG, "handleDeepLink onFailed error=" + s);
                                        }
                                    });
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Closes any menu item overlay first. setCurrentItem is posted to the pager's queue, while the
     * tablet highlight changes now; on phones the TabLayout follows the page through
     * setupWithViewPager.
     */
    public void openTab(final int index) {
        closeMenuItemFragment();

        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(index);
            }
        });

        if (RMApplication.isTablet) {
            updateTabletTabSelection(index);
        }
    }

    /**
     * An empty URI is ignored; every tab whose uri matches is opened, in order.
     */
    public void openTab(String uri) {
        if (TextUtils.isEmpty(uri)) return;

        for (int i = 0; i < tabs.size(); i++) {
            if (uri.equals(tabs.get(i).uri)) {
                openTab(i);
            }
        }
    }

    public void openUriWithDeepLink(String deepLink) {
        // Stores the link first because handleDeepLink reads only pendingDeepLink.
        pendingDeepLink = deepLink;
        handleDeepLink();
    }

    public boolean closeMenuItemChildFragment(){
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (!RMApplication.isTablet && fragment instanceof MenuItemFragment) {

            List<Fragment> fragments = (fragment).getChildFragmentManager().getFragments();
            if (fragments == null) return false;

            if(fragments.size() > 0){
                fragments.get(0);
            }
        }
        return false;
    }

    /**
     * Items count as the same when their captions match, so a repeat request for the open item is
     * ignored.
     */
    public boolean isMenuItemFragmentOpen(AppSettings.MenuItem menuItem) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment instanceof MenuItemFragment && ((MenuItemFragment) fragment).getItem().caption.equals(menuItem.caption);
    }

    /**
     * Pops only when the top fragment in the container is a MenuItemFragment; openMenuItem adds
     * each one with addToBackStack, so one pop removes it. Exceptions are logged and give false.
     */
    public boolean closeMenuItemFragment() {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof MenuItemFragment) {
                getSupportFragmentManager().popBackStack();
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Routes special paths and hands everything else to handleDeepLink. Example: "/profile/x"
     * opens the profile by prefix, "/music/abc" opens a music child, while "/music" (length 6) or
     * "/music?x" falls through to the deep link path. "/voting_help" and "/about" only record
     * analytics.
     */
    public void openAnyURI(String uri) {
        MLog.d(TAG, "openAnyURI: " + uri);

        if (uri == null) return;

        if (uri.startsWith("/profile")) {
            openProfile(null);
        } else if ("/selfie".equals(uri)) {
            openSelfie(null);
        } else if ("/voting-history".equals(uri)) {
            AppSettings.MenuItem votingHistoryItem = new AppSettings.MenuItem();
            votingHistoryItem.type = "voting-history";
            votingHistoryItem.caption = votingHistoryItem.type;
            openMenuItem(votingHistoryItem);
        } else if ("/voting_help".equals(uri)) {
            RMApplication.globalTracker.trackEvent(GATracker.Category.XPLORE, GATracker.Action.VOTING_HELP);
        } else if ("/about".equals(uri)) {
            RMApplication.globalTracker.trackEvent(GATracker.Category.XPLORE, GATracker.Action.ABOUT);
        } else if (uri.startsWith("/music") && uri.length() > 6 && uri.charAt(6) != '?') {
            AppleMusicFragment musicFragment = getMusicFragment();
            if (musicFragment != null) {
                musicFragment.openChildFragment(uri);
            }
        } else {
            openUriWithDeepLink(uri);
        }
    }

    /**
     * External items open outside the app using webviewUrl, or uri when that is null. Other items
     * replace any open menu item with a new MenuItemFragment that slides in and is put on the back
     * stack. Its listener launches the settings app with request 33 for "tectonic" items.
     */
    public void openMenuItem(AppSettings.MenuItem item) {
        if (isMenuItemFragmentOpen(item)) return;

        if ("external".equals(item.target)) {
            String url = item.webviewUrl != null ? item.webviewUrl : item.uri;
            UrlTools.openUrlExternally(this, url);
        } else {
            closeMenuItemFragment();

            MenuItemFragment fragment = new MenuItemFragment();
            fragment.setItem(item);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

            // The class-name tag is how the fragment can be found by tag; isMenuItemFragmentOpen
            // and closeMenuItemFragment look it up by container id instead.
            ft.add(R.id.fragment_container, fragment, MenuItemFragment.class.getSimpleName());
            ft.addToBackStack(null);
            ft.commit();
            fragment.setOnItemClickListener(new MenuItemFragment.OnItemClickListener() {
                @Override
                public void onClick(AppSettings.MenuItem item) {
                    if ("tectonic".equals(item.type)) {
                        TectonicSettingsManager.openTectonicSettingsApp(HomeActivity.this, 33);
                    }
                }
            });
        }
    }

    /**
     * Builds a profile item on the spot, with type and caption both "profile", and then moves the
     * tab highlight to the last (menu) tab.
     */
    public void openProfile(View v) {
        AppSettings.MenuItem profile = new AppSettings.MenuItem();
        profile.type = "profile";
        profile.caption = profile.type;
        openMenuItem(profile);

        updateTabSelection(true);
    }

    /**
     * SELFIE_URLS is added only when filter data exists; the text extras are always added with
     * whatever the settings return.
     */
    public void openSelfie(View v) {
        RMApplication.globalTracker.trackEvent(GATracker.Category.SELFIE_FILTERS, GATracker.Action.CLICK);
        String selfieFilters = AppSettings.getSelfieFiltersData();
        Intent i = new Intent(HomeActivity.this, SelfieActivity.class);
        if (!TextUtils.isEmpty(selfieFilters)) {
            i.putExtra("SELFIE_URLS", selfieFilters);
        }
        i.putExtra("SELFIE_SHARE_TEXT", AppSettings.getString("selfie_filters_share_text"));
        i.putExtra("SWIPE_HINT_TEXT", AppSettings.getString("selfie_filters_hint_text"));
        i.putExtra("SAVE_LABEL_TEXT", AppSettings.getString("selfie_filters_save_label_text"));
        i.putExtra("SHARE_LABEL_TEXT", AppSettings.getString("selfie_filters_share_label_text"));
        startActivity(i);
    }

    /**
     * Returns the first LatestFragment among the support manager's top-level fragments, or null
     * when none is attached; many callers use the result without checking.
     */
    public LatestFragment getLatestFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LatestFragment) {
                return (LatestFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Same search as getLatestFragment, for the LiveFragment used by refreshLiveFragment.
     */
    public LiveFragment getLiveFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LiveFragment) {
                return (LiveFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Same search for an EvratoVoteFragment; the vote tab built here holds a different class, so
     * this finds one only if such a fragment is attached some other way.
     */
    public EvratoVoteFragment getEvratoVoteFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EvratoVoteFragment) {
                return (EvratoVoteFragment) fragment;
            }
        }
        return null;
    }

    public List<AppSettings.Tab> getTabs() {
        return tabs;
    }

    public List<Fragment> getTabFragments() {
        return tabFragments;
    }

    /**
     * Null check for the early return in onCreate. With no URL a bundled placeholder is
     * circle-cropped right away; otherwise Picasso loads the photo asynchronously with the same
     * crop.
     */
    public void changeUserAvatar(String photoUrl) {
        if (userIcon == null) return;

        if (photoUrl == null) {
            Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_placeholder);
            Bitmap output = new CircleTransform().transform(source);
            userIcon.setImageBitmap(output);
        } else {
            Picasso.with(HomeActivity.this).load(photoUrl).transform(new CircleTransform()).into(userIcon);
        }
    }

    /**
     * Stops first so only one blink loop runs; the post starts blinkRunnable, which then schedules
     * itself.
     */
    public void startOpenVoteTimer() {
        stopOpenVoteTimer();
        handler.post(blinkRunnable);
    }

    /**
     * Clears every pending callback on handler, which here means the blink loop, and resets the
     * vote title to its caption when a vote tab exists.
     */
    public void stopOpenVoteTimer() {
        handler.removeCallbacksAndMessages(null);
        if(voteTabIndex != -1) {
            voteTitle.setText(closedLabel);
        }
    }

    /**
     * Toggles the vote title and reposts itself every 1000 ms, giving open, closed, open and so
     * on. Without a vote tab it neither changes anything nor reposts, so the loop ends.
     */
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (voteTabIndex != -1) {
                voteOpenBlinking = !voteOpenBlinking;
                voteTitle.setText(voteOpenBlinking ? openLabel : closedLabel);
                handler.postDelayed(blinkRunnable, 1000L);
            }
        }
    };

    /**
     * Checks position 0 only, whatever type the tab at 0 has.
     */
    public boolean isLatestTabActive() {
        return currentTab == 0;
    }

    public boolean isLiveTabActive() {
        return currentTab == 1;
    }

    public String getCurrentScreen() {
        return String.valueOf(currentTab);
    }

    /**
     * Does nothing without a live tab or its indicator; otherwise the change is posted to the UI
     * thread, so any thread may call it.
     */
    public void changeLiveTabIndicatorVisibility(final boolean visible) {
        if (liveTabIndex == -1 || liveIndicator == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                liveIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Applies the tag filter to the latest grid and then closes the filter panel if the latest tab
     * is showing it.
     */
    public void setTag(String tag) {
        getLatestFragment().setTag(tag);
        closeFilterIfOpen();
    }

    public boolean isPrimaryConfig() {
        return primaryConfig;
    }

    /**
     * Options for React. "is_secret" is true only when the stored preference is exactly the string
     * "true".
     */
    public JsonObject getAppSpecificOptions() {
        JsonObject options = new JsonObject();
        options.addProperty("is_tablet", RMApplication.isTablet);
        options.addProperty("is_gp", primaryConfig);
        options.addProperty("project_id", LViS.getInstance().getProjectUuid());
        options.addProperty("is_secret", "true".equals(PrefsTools.readString("key_menu_show_hidden_elements")));
        return options;
    }

    /**
     * Serves the prebuilt tab fragments instead of creating them, so getItem relies on
     * tabFragments holding one entry per tab.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getTabFragments().get(position);
        }

        @Override
        public int getCount() {
            return getTabs().size();
        }

        /**
         * Builds a phone tab's custom view with its caption and unselected icon; the TabLayout
         * listener swaps the icon on selection.
         */
        View createTabView(int position) {
            FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(HomeActivity.this).inflate(R.layout.view_tab_phone, null);

            TextView text = (TextView) frameLayout.findViewById(R.id.title);
            text.setText(getTabs().get(position).caption);

            ImageView image = (ImageView) frameLayout.findViewById(R.id.icon);
            Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(getTabs().get(position).icon)).into(image);

            return frameLayout;
        }
    }
}
