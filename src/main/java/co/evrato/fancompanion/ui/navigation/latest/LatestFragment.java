/*
 * Shows a vertical grid of content cells taken from HomeActivity, with an optional contestant tag
 * filter, a slide-in "new items" popup, scroll-driven video autoplay and a set of child fragments
 * (detail views, two web views, a filter panel and a Discover tab) stacked over or beside the
 * grid. New data arrives through notifyGrid, which rebuilds the cell list with buildGridCells (tag
 * filter, then promo at index 0) and either replaces the adapter's list, merges it while keeping
 * the scroll spot, or only announces it through the popup. The tag field is the one piece of state
 * that setTag, buildGridCells and showNewItemsPopup all read. Every view field is bound in
 * onViewCreated, so the public methods that touch views or gridAdapter need that to have run
 * first. Video and the grid web view are paused and resumed from onPause, onResume and a back
 * stack listener on the activity's fragment manager.
 */
package co.evrato.fancompanion.ui.navigation.latest;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.lvis.ContentTracker;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.model.Promo;
import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.react.ui.elements.ArticleFragment;
import co.evrato.fancompanion.react.ui.elements.AuditionGameFragment;
import co.evrato.fancompanion.react.ui.elements.GalleryFragment;
import co.evrato.fancompanion.react.ui.elements.MultiQuizFragment;
import co.evrato.fancompanion.react.ui.elements.PollFragment;
import co.evrato.fancompanion.react.ui.elements.PredictionFragment;
import co.evrato.fancompanion.react.ui.elements.QuizFragment;
import co.evrato.fancompanion.react.ui.elements.RankingPollFragment;
import co.evrato.fancompanion.react.ui.elements.Rater2Fragment;
import co.evrato.fancompanion.react.ui.elements.RaterFragment;
import co.evrato.fancompanion.react.ui.elements.SwingometerFragment;
import co.evrato.fancompanion.react.ui.elements.SwiperFragment;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.misc.AdvancedWebviewFragment;
import co.evrato.fancompanion.ui.misc.FilterFragment;
import co.evrato.fancompanion.ui.misc.GridWebviewFragment;
import co.evrato.fancompanion.ui.navigation.discover.DiscoverFragment;
import co.evrato.fancompanion.ui.navigation.latest.grid.GridAdapter;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.fancompanion.util.PointsHelper;
import co.evrato.fancompanion.util.ReactionsHelper;
import co.evrato.fancompanion.util.VideoHelper;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.AnimationTools;
import co.evrato.mercury.tools.BitmapTools;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

public class LatestFragment extends Fragment {

    private static final String LOG_TAG = LatestFragment.class.getSimpleName();

    /**
     * Pixel offset, about 55dp upward, that parks popupNewItems above its resting place;
     * showNewItemsPopup animates back to 0 and hideNewItemsPopup animates to this value.
     */
    private static final float hiddenTranslationY = DeviceTools.dpToPx(-55);

    /**
     * View ids handed to every maybePlayVideo call so the grid video player can look for player
     * views inside the visible cells.
     */
    private static final int[] videoPlayerViewIds = new int[]{
            R.id.player_view,
            R.id.tweet_player_view,
            R.id.instagram_player_view,
    };

    /**
     * ScrollView panel of contestant buttons; its visibility is what toggleContestantFilter reads
     * to decide between expanding and collapsing.
     */
    private View contestantsScroll;
    private LinearLayout contestantFilterContainer;
    private TextView contestantFilterName;
    private ImageView contestantFilterIcon;
    private LinearLayout emojisLayout;
    private View gridContainer;
    private RecyclerView grid;
    private GridLayoutManager gridLayoutManager;
    private GridAdapter gridAdapter;
    private TextView emptyText;
    private ProgressBar progressBar;
    private ImageView noDataBackground;
    private TextView popupNewItems;
    private ImageView filterButton;
    private TabLayout discoverTabs;
    /**
     * Created on the first selection of the Discover tab and afterwards only shown or hidden,
     * never recreated.
     */
    private DiscoverFragment discoverFragment;

    /**
     * Detail fragment most recently opened by showElement; set back to null only by
     * closeDetailFragment.
     */
    private BaseReactFragment detailFragment;
    /**
     * Non-null exactly while isGTLFragmentOpen reports true; cleared by removeGTLFragment and by
     * showSSTOFragment.
     */
    private AdvancedWebviewFragment gtlFragment;
    private AdvancedWebviewFragment sstoFragment;
    private FilterFragment filterFragment;
    /**
     * Registered on the activity's fragment manager in onViewCreated and unregistered in
     * onDestroyView.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Contestant tag the grid is filtered by; null means every cell is shown.
     */
    private String tag;

    /**
     * Created with the fragment, so posted runnables run on the thread that built it, the main
     * thread in normal use.
     */
    private Handler handler = new Handler();

    /**
     * Set while the filter panel resize runs so toggleContestantFilter ignores taps until it ends.
     */
    private boolean filterAnimating = false;

    /**
     * Id of the element last opened through showElement; stays 0 until the first one.
     */
    private long activeElementId;

    /**
     * Header show/hide state used by onScrolledVertically: pixels moved toward the opposite state,
     * the current state, and the last absolute position seen.
     */
    private int scrollAccumulator = 0;
    private boolean headerVisible = true;
    private double lastScrollY = 0;

    /**
     * One tenth of the screen height in pixels, e.g. 1920 px tall gives 192; set in onViewCreated.
     */
    private int scrollThreshold;
    /**
     * Signed pixels scrolled in one direction since the last autoplay check; reset to 0 when the
     * direction flips or the threshold is passed.
     */
    private int scrollDistance;

    public LatestFragment() {
    }

    /**
     * Filters the grid by the given contestant tag; null shows all cells.
     */
    public void setTag(String tag) {
        // Stored before notifyGrid because buildGridCells reads this field to filter.
        this.tag = tag;

        // If no contestant has this tag, the label keeps whatever text it had before.
        if (tag != null) {

            AppSettings.Contestant contestant = AppSettings.getContestantByTag(tag);
            if (contestant != null) {
                contestantFilterName.setText(contestant.name);
            }
        } else {
            if (contestantFilterName != null) {
                contestantFilterName.setText(AppSettings.getString("default_contestant_grid_label"));
            }
        }

        // Forces a full list replacement so the filtered cells appear at once instead of behind
        // the new-items popup; nothing happens here when the fragment is not added, though the
        // label above still changes.
        notifyGrid(true);
    }

    /**
     * Builds the list the grid should show: a copy of HomeActivity's cells, narrowed to those
     * whose element carries the current tag (compared without case), with the promo cell put in
     * front. Returns an empty list when the fragment has no activity. When a tag is set but no
     * cell matches, the unfiltered list is returned and HomeActivity is asked to load more, and
     * this happens on every such call.
     */
    private List<GridCell> buildGridCells() {

        if (getHomeActivity() == null) {
            return new ArrayList<>();
        }

        // Copied so that inserting the promo or replacing the list here leaves the list held by
        // HomeActivity untouched.
        List<GridCell> gridCells = new ArrayList<>(getHomeActivity().getGridCells());

        if (tag != null) {
            List<GridCell> taggedCells = new ArrayList<>();

            for (GridCell gridCell : gridCells) {
                List<String> elementTags = AppSettings.getElementTags(gridCell.getElement());

                // Stops at the first matching tag, so a cell is added once even if its element
                // lists the tag twice.
                for (String t : elementTags) {
                    if (tag.equalsIgnoreCase(t)) {
                        taggedCells.add(gridCell);
                        break;
                    }
                }
            }

            // E.g. 30 cells with 4 tagged "x": with tag "X" the grid shows those 4; with 0 tagged
            // it falls back to all 30.
            if (taggedCells.size() > 0) {
                gridCells = taggedCells;
            } else {
                //if there is no content with contestant tag
                //load more content
                if (getHomeActivity() != null) {
                    getHomeActivity().loadMore();
                }
            }
        }

        // Added after filtering, so a promo is never hidden by the tag; a hero promo becomes a
        // Hero cell, any other a Rectangle cell, both without an event.
        AppSettings.Promo promo = AppSettings.getPromo();
        if (promo != null) {
            gridCells.add(0, new GridCell(promo.hero ? GridCell.Type.Hero : GridCell.Type.Rectangle, null, new Promo(promo)));
        }

        return gridCells;
    }

    /**
     * Cells the adapter currently shows, which lag behind buildGridCells until an update; the
     * difference between the two is the new-item count. Needs onViewCreated to have created
     * gridAdapter.
     */
    public List<GridCell> getAdapterCells() {
        return gridAdapter.getGridCells();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");

        return inflater.inflate(R.layout.fragment_latest, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        View gridRoot = v.findViewById(R.id.grid_root_layout);
        // Loaded asynchronously by Picasso into BackgroundTarget, which sets it as the root's
        // background once decoded.
        String backgroundUrl = UrlTools.fixUrl(AppSettings.getString("grid_background_image"));

        if (!TextUtils.isEmpty(backgroundUrl)) {
            BackgroundTarget backgroundTarget = new BackgroundTarget(gridRoot);
            // Picasso keeps Target objects only weakly, so the view's tag holds the strong
            // reference that stops the target being collected before the image arrives.
            gridRoot.setTag(backgroundTarget);
            Picasso.with(getActivity()).load(backgroundUrl).into(backgroundTarget);
        }

        gridContainer = v.findViewById(R.id.grid_container);

        noDataBackground = (ImageView) v.findViewById(R.id.no_data_background);

        DisplayMetrics displayMetrics = DeviceTools.getDeviceMetrics(getContext());
        scrollThreshold = displayMetrics.heightPixels / 10;

        // On tablets the grid is narrowed to the left panel width and the detail container is
        // shown, so details open beside the grid rather than over it.
        if (RMApplication.isTablet) {

            View gridLayout = v.findViewById(R.id.grid_layout);

            LinearLayout.LayoutParams gridLayoutLP = new LinearLayout.LayoutParams(
                    GlobalHelper.getTabletLeftPanelWidth(getActivity()),
                    LinearLayout.LayoutParams.MATCH_PARENT);

            gridLayout.setLayoutParams(gridLayoutLP);

            v.findViewById(R.id.detail_container).setVisibility(View.VISIBLE);

            //FrameLayout params
            FrameLayout.LayoutParams noDataBGParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            noDataBGParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.grid_cell_margin), 0, 0, 0);
            noDataBackground.setLayoutParams(noDataBGParams);
        }

        popupNewItems = (TextView) v.findViewById(R.id.popup_new_items);
        filterButton = (ImageView) v.findViewById(R.id.filter_button);

        //in tablet mode use the tablet emojis layout
        emojisLayout = (LinearLayout) v.findViewById(RMApplication.isTablet ? R.id.view_emojis_tablet : R.id.view_emojis_phone);

        if (RMApplication.isTablet) {
            //FrameLayout params
            FrameLayout.LayoutParams emojiesContainerParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) DeviceTools.dpToPx(75));

            emojiesContainerParams.gravity = Gravity.BOTTOM;
            emojisLayout.setLayoutParams(emojiesContainerParams);

            //Layout Params
            View emojiInnerLayout = v.findViewById(R.id.emojies_inner_layout);
            LinearLayout.LayoutParams emojiInnerParams = new LinearLayout.LayoutParams(
                    GlobalHelper.getTabletLeftPanelWidth(getActivity()),
                    LinearLayout.LayoutParams.MATCH_PARENT);

            emojiInnerLayout.setLayoutParams(emojiInnerParams);
        }

        contestantsScroll = v.findViewById(R.id.contestants_scroll);
        contestantFilterContainer = (LinearLayout) v.findViewById(R.id.contestant_filter_container);

        contestantFilterName = (TextView) v.findViewById(R.id.contestant_filter_name);
        // Default label until setTag or showSeeAllFragment writes a contestant name or a title.
        contestantFilterName.setText(AppSettings.getString("default_contestant_grid_label"));
        contestantFilterIcon = (ImageView) v.findViewById(R.id.contestant_filter_icon);

        v.findViewById(R.id.contestant_filter_name_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleContestantFilter();
            }
        });

        v.findViewById(R.id.contestant_filter_header_layout).setVisibility(AppSettings.getBoolean("contestant_filter_shown") ? View.VISIBLE : View.GONE);

        grid = (RecyclerView) v.findViewById(R.id.grid);
        emptyText = (TextView) v.findViewById(R.id.text);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);

        // Two spans, but every position takes both, so each cell fills a full row.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 2;
            }
        });

        grid.setLayoutManager(gridLayoutManager);
        grid.setHasFixedSize(true);

        // Three callbacks: load more when the end is reached, auto update while the popup is
        // showing, and cell clicks, which open the element.
        gridAdapter = new GridAdapter(getActivity(), grid, new GridAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only when HomeActivity reports that a load started is a progress cell added; the
                // post delays that adapter change until this callback has returned.
                if (getHomeActivity().loadMore()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            gridAdapter.addProgressCell();
                        }
                    });
                }
            }
        }, new GridAdapter.OnAutoUpdateListener() {
            @Override
            public void onAutoUpdate() {
                // Auto update does nothing unless the new-items popup is on screen.
                if (isViewVisible(popupNewItems)) {

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // With a promo at index 0 the first content cell is at 1, so that is
                            // the cell compared.
                            int cellOnTop = 0;
                            if (AppSettings.getPromo() != null) {
                                cellOnTop = 1;
                            }

                            // Compares by reference: if the adapter already holds the same top
                            // cell object as a fresh build, the newest content is on screen and
                            // the popup goes away.
                            if (buildGridCells().get(cellOnTop) == getAdapterCells().get(cellOnTop)) {
                                hideNewItemsPopup();
                            }

                            // If the fresh build is longer, the extra cells are merged in without
                            // moving what the user sees.
                            if (buildGridCells().size() > getAdapterCells().size()) {
                                updateGridSeamlessly();
                            }
                        }
                    });
                }
            }
        }, new GridAdapter.OnItemClickListener() {
            @Override
            public void onElementClick(GridCell cell) {
                showElement(cell);
            }
        });

        grid.setAdapter(gridAdapter);
        grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Every vertical delta is passed to HomeActivity before the autoplay logic.
                getHomeActivity().onScrolledVertically(dy);


                // A negative product means this delta runs against the stored direction, so
                // counting restarts; e.g. 150 down then 20 up leaves -20.
                if (scrollDistance * dy < 0)
                    scrollDistance = 0;

                scrollDistance += dy;

                // With a 192 px threshold, 193 px scrolled one way triggers an autoplay check and
                // restarts the count.
                if (Math.abs(scrollDistance) > scrollThreshold) {
                    VideoHelper.getGridVideoPlayer().maybePlayVideo(LatestFragment.this.getContext(), gridLayoutManager, videoPlayerViewIds);
                    scrollDistance = 0;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A check also runs whenever scrolling comes to rest, whatever distance was
                // covered.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    VideoHelper.getGridVideoPlayer().maybePlayVideo(LatestFragment.this.getContext(), gridLayoutManager, videoPlayerViewIds);
                }
            }
        });

        grid.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                VideoHelper.getGridVideoPlayer().maybePlayVideo(LatestFragment.this.getContext(), gridLayoutManager, videoPlayerViewIds);
            }
        });

        // Grid focus gain resumes the grid video player and focus loss pauses it.
        grid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    VideoHelper.getGridVideoPlayer().resume();
                } else {
                    VideoHelper.getGridVideoPlayer().pause();
                }
            }
        });

        popupNewItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the popup loads the full rebuilt list, glides to the top and hides the
                // popup.
                gridAdapter.setGridCells(buildGridCells());
                gridLayoutManager.smoothScrollToPosition(grid, null, 0);
                hideNewItemsPopup();
            }
        });

        // Right column placeholder image on tablets, resized to the full screen's pixel size.
        if (RMApplication.isTablet) {
            DisplayMetrics displayMetrics1 = DeviceTools.getDeviceMetrics(getActivity());
            Picasso.with(getActivity())
                    .load(UrlTools.fixUrl(AppSettings.getString("tablet_grid_right_columt_background_image")))
                    .resize(displayMetrics1.widthPixels, displayMetrics1.heightPixels)
                    .into((ImageView) v.findViewById(R.id.tablet_content_placeholder));
        }

        populateContestantFilter();

        // While at least one entry is on the activity's back stack grid content stays paused; it
        // resumes when the stack empties. The isAdded check inside skips calls that arrive after
        // detaching.
        if (isAdded()) {

            getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (isAdded()) {
                        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                            resumeContent();
                        } else {
                            pauseContent();
                        }
                    }
                }
            });
        }

        // The Latest/Discover tabs exist only when the setting enables them; otherwise
        // discoverTabs stays null.
        if (AppSettings.getBoolean("discover_tab_enabled")) {
            setupDiscoverTabs(v);
        }
    }

    /**
     * Adds two tabs, Latest at position 0 and Discover at position 1. Selecting Discover tracks
     * the event and shows DiscoverFragment over the grid; selecting Latest hides it if it was ever
     * created. Tablets get a 62dp tab bar.
     */
    private void setupDiscoverTabs(View v) {

        discoverTabs = (TabLayout)v.findViewById(R.id.discover_tabs);
        discoverTabs.addTab(discoverTabs.newTab().setCustomView(R.layout.view_latest_tab).setText(AppSettings.getString("latest_tab_label")));
        discoverTabs.addTab(discoverTabs.newTab().setCustomView(R.layout.view_latest_tab).setText(AppSettings.getString("discover_tab_label")));

        discoverTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (discoverTabs.getSelectedTabPosition() == 1){
                    RMApplication.globalTracker.trackEvent(GATracker.Category.TOP_NAV, GATracker.Action.DISCOVER);
                    showDiscoverFragment();
                }else{
                    if (discoverFragment != null) {
                        getChildFragmentManager().beginTransaction().hide(discoverFragment).commit();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        discoverTabs.setVisibility(View.VISIBLE);

        if (RMApplication.isTablet){
            discoverTabs.getLayoutParams().height = (int)DeviceTools.dpToPx(62);
        }
    }

    /**
     * Creates DiscoverFragment once, links it back to this fragment, adds it into grid_container
     * the first time and only shows it afterwards.
     */
    private void showDiscoverFragment() {
        if (discoverFragment == null) {
            discoverFragment = new DiscoverFragment();
            discoverFragment.setLatestFragment(this);
        }

        if (discoverFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().show(discoverFragment).commit();
        } else {
            getChildFragmentManager().beginTransaction().add(R.id.grid_container, discoverFragment).commit();
        }
    }

    /**
     * Selecting tab 0 runs the tab listener, which hides DiscoverFragment; nothing happens when
     * the tabs were never set up.
     */
    public void switchFromDiscoverToLatest() {
        if (discoverTabs != null) {
            if (discoverTabs.getTabAt(0) != null) {
                discoverTabs.getTabAt(0).select();
            }
        }
    }

    /**
     * Shows every cell that carries the tag: the latest grid filtered by it, as the contestant
     * filter does, under the given title. The grid keeps its own order.
     */
    public void showSeeAllFragment(String order, String tag, String orderBy, boolean moreForYou, String title) {
        switchFromDiscoverToLatest();
        setTag(tag);
        // Set after setTag because setTag writes the contestant name or default label, which the
        // title must replace.
        contestantFilterName.setText(title);
    }

    /**
     * Rebuilds the contestant panel from scratch: contestants flagged show_in_filter, preceded by
     * an "all" entry whose tag is null, laid out two per row at half width each. With an odd total
     * the last row gets an empty spacer view; e.g. 4 flagged contestants plus "all" make 5 items
     * in 3 rows.
     */
    private void populateContestantFilter() {
        // Cleared first so a repeated call does not append a second set of rows.
        contestantFilterContainer.removeAllViews();

        List<AppSettings.Contestant> contestants = new ArrayList<>();

        for (AppSettings.Contestant contestant : AppSettings.getContestants()) {
            if (contestant.show_in_filter) {
                contestants.add(contestant);
            }
        }

        AppSettings.Contestant contestant = new AppSettings.Contestant();
        contestant.name = AppSettings.getString("default_contestant_filter_label");
        contestant.tag = null;
        contestants.add(0, contestant);

        int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_large);
        // Zero width with weight 0.5 splits each row evenly between its two slots.
        LinearLayout.LayoutParams def = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
        def.rightMargin = padding;
        LinearLayout.LayoutParams verticalLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        verticalLP.bottomMargin = padding;

        for (int i = 0; i < contestants.size(); i += 2) {
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (int j = i; j < i + 2; j++) {
                if (j >= contestants.size()) {
                    linearLayout.addView(new View(getActivity()), def);
                } else {
                    linearLayout.addView(createContestantItem(contestants.get(j)), def);
                }
            }

            contestantFilterContainer.addView(linearLayout, verticalLP);
        }
    }

    /**
     * Inflates one contestant button. A null tag marks the "all" entry, which uses the default
     * icon; a contestant whose state is "out" is drawn in black and white on a gray-filtered
     * background. Tapping sets the filter tag (null clears it), tracks the choice and closes the
     * panel.
     */
    private View createContestantItem(final AppSettings.Contestant contestant) {
        View item = View.inflate(getContext(), R.layout.view_contestant_filter_item, null);
        ImageView background = (ImageView) item.findViewById(R.id.item_background);
        TextView text = (TextView) item.findViewById(R.id.item_text);

        text.setText(contestant.name);

        if (contestant.tag != null) {
            Picasso.with(getActivity()).load(UrlTools.fixUrl(contestant.image)).into(background);
            if ("out".equals(contestant.state)) {
                BitmapTools.makeImageBlackWhite(background);
                item.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            Picasso.with(getActivity()).load(UrlTools.fixUrl(AppSettings.getString("default_contestant_icon"))).into(background);
        }

        item.findViewById(R.id.clickable_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTag(contestant.tag);

                RMApplication.globalTracker.trackEvent(GATracker.Category.FILTER, GATracker.Action.CLICK, contestant.name);

                toggleContestantFilter();
            }
        });

        return item;
    }

    /**
     * Expands the contestant panel when it is not visible and collapses it otherwise, resizing it
     * over 333 ms between 0 and the grid container's height while the arrow icon turns 180
     * degrees.
     */
    private void toggleContestantFilter() {

        // Taps during a running resize are ignored so two animations never fight over the panel
        // height.
        if (filterAnimating) {
            return;
        }

        RMApplication.globalTracker.trackEvent(GATracker.Category.CONTESTANT_FILTERS, GATracker.Action.CLICK);

        int maxHeight = (int) (gridContainer.getHeight() * 1f);

        if (contestantsScroll.getVisibility() != View.VISIBLE) {

            //expand
            Animation a = new AnimationTools.ResizeAnimation(contestantsScroll, maxHeight, 0);

            a.setDuration(333);

            contestantsScroll.startAnimation(a);

            ((ScrollView) contestantsScroll).scrollTo(0, 0);

            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                    // Made visible when the expansion starts, so it can be seen while it grows.
                    contestantsScroll.setVisibility(View.VISIBLE);
                    filterAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    filterAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation a) {

                }
            });

            RotateAnimation rotateAnimation = new RotateAnimation(0f, 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(333);
            // Fill-after keeps the icon at its end angle once the rotation finishes.
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setFillEnabled(true);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            contestantFilterIcon.startAnimation(rotateAnimation);

            RMApplication.globalTracker.trackEvent(GATracker.Category.CONTESTANT_FILTERS, GATracker.Action.VIEW);
        } else {

            Animation a = new AnimationTools.ResizeAnimation(contestantsScroll, 0, maxHeight);

            a.setDuration(333);

            contestantsScroll.startAnimation(a);

            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                    filterAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    // Hidden only when the collapse ends, so the shrink stays visible until then.
                    contestantsScroll.setVisibility(View.GONE);
                    filterAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation a) {

                }
            });

            RotateAnimation rotateAnimation = new RotateAnimation(180f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(333);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setFillEnabled(true);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            contestantFilterIcon.startAnimation(rotateAnimation);

        }

        if (contestantsScroll.getVisibility() == View.VISIBLE) {
            VideoHelper.getGridVideoPlayer().resume();
        } else {
            VideoHelper.getGridVideoPlayer().stop();
        }
    }

    /**
     * Pauses the grid video and, when the open web view is a GridWebviewFragment, its web view
     * too.
     */
    private void pauseContent() {
        VideoHelper.getGridVideoPlayer().pause();

        if (gtlFragment != null) {
            if (gtlFragment instanceof GridWebviewFragment) {
                ((GridWebviewFragment) gtlFragment).pauseWebView();
            }
        }
    }

    /**
     * Grid video resumes only while "latest" is HomeActivity's current tab; the grid web view
     * resumes in any case.
     */
    private void resumeContent() {

        if (getHomeActivity() != null) {
            if (getHomeActivity().isCurrentTab("latest")) {
                VideoHelper.getGridVideoPlayer().resume();
            }
        }

        if (gtlFragment != null) {
            if (gtlFragment instanceof GridWebviewFragment) {
                ((GridWebviewFragment) gtlFragment).resumeWebView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeContent();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseContent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.d(LOG_TAG, "onDestroyView");
        // Unregistered so the activity's fragment manager stops calling into this fragment once
        // its view is gone; the null makes a second call do nothing.
        if (backStackListener != null && getActivity() != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
            backStackListener = null;
        }
    }

    /**
     * Called when the cell data changes. Returns at once when the fragment is not added.
     * forceUpdateGrid replaces the adapter's list outright; otherwise the grid is merged in place
     * only when scrolled to the top, and the popup announces the new cells either way.
     */
    public void notifyGrid(boolean forceUpdateGrid) {

        if (!isAdded()) {
            return;
        }

        List<GridCell> gridCells = buildGridCells();
        // May be zero or negative; e.g. 20 cells shown and 23 built gives 3.
        int newCount = gridCells.size() - getAdapterCells().size();

        noDataBackground.setVisibility(gridCells.size() > 0 ? View.GONE : View.VISIBLE);

        // With fewer than 3 cells shown there is nothing to keep the user's place on, so the list
        // is always replaced.
        if (getAdapterCells().size() < 3) {
            forceUpdateGrid = true;
        }

        MLog.d(LOG_TAG, "notifyGrid autoUpdate=" + forceUpdateGrid + " newCount=" + newCount);

        // The progress bar and empty text give way to the grid only when there is something to
        // show.
        if (getHomeActivity() != null && gridCells.size() > 0) {
            showGridContent();
        }

        if (forceUpdateGrid) {
            updateGrid();
        } else if (isGridAtTop()) {
            updateGridSeamlessly();
            showNewItemsPopup(newCount);
        } else {
            showNewItemsPopup(newCount);
        }

        // Runs on every path, so any progress cell is removed even when only the popup changed.
        finishGridLoading();
    }

    public void notifyGridCell(int position) {
        if (isAdded()) {
            gridAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Slides the popup in with a singular or plural label. With a tag set, the new cells are taken
     * to be the last newCount entries of the rebuilt list, and the popup stays hidden unless one
     * of them carries the tag.
     */
    private void showNewItemsPopup(int newCount) {

        if (tag != null) {

            List<GridCell> builtCells = buildGridCells();
            boolean tagFound = false;

            // E.g. 12 built cells and newCount 2 scans indices 10 and 11; a newCount of 0 or less
            // scans nothing, so with a tag set the method returns below.
            for (int i = (builtCells.size() - newCount); i < builtCells.size(); i++) {

                GridCell gridCell = builtCells.get(i);

                List<String> elementTags = AppSettings.getElementTags(gridCell.getElement());

                for (String t : elementTags) {

                    if (tag.equalsIgnoreCase(t)) {
                        tagFound = true;
                    }
                }
            }

            if (!tagFound) {
                //no contestants in new items
                return;
            }
        }

        popupNewItems.setText(newCount == 1 ? R.string.new_item : R.string.new_items);
        // One new item while position 1 is the first fully visible cell still gets the plural
        // label.
        if (gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 1 && newCount == 1 ) {
            popupNewItems.setText(R.string.new_items);
        }
        popupNewItems.animate().translationY(0);
    }

    private void hideNewItemsPopup() {
        popupNewItems.animate().translationY(hiddenTranslationY);
    }

    private void finishGridLoading() {
        gridAdapter.removeProgressCell();
        gridAdapter.setLoaded();
    }

    /**
     * True when cell 0 is the first visible one and its top edge is not scrolled above the grid's
     * top.
     */
    private boolean isGridAtTop() {
        return gridLayoutManager.getItemCount() > 0 && gridLayoutManager.findFirstVisibleItemPosition() == 0 && gridLayoutManager.getChildAt(0).getY() >= 0;
    }

    private void updateGrid() {
        MLog.d(LOG_TAG, "updateGrid");
        // Replaces the whole list; the RecyclerView's scroll position is not adjusted here.
        gridAdapter.setGridCells(buildGridCells());
    }

    /**
     * Swaps in the rebuilt list while keeping the old top cell at the same pixel spot, treating
     * the added cells as sitting before the old ones.
     */
    private void updateGridSeamlessly() {
        MLog.d(LOG_TAG, "updateGridSeamlessly");

        List<GridCell> newList = buildGridCells();
        View topView = gridLayoutManager.getChildAt(0);
        // Distance of the top child from the content top, negative when partly scrolled off.
        int offset = topView != null ? topView.getTop() - gridLayoutManager.getPaddingTop() : 0;
        // Read before setGridCells changes the count: 20 old items and 23 new gives 3, so with an
        // offset of -40 the cell at index 3 is placed 40 px above the top, where the old first
        // cell was.
        int scrollIndex = newList.size() - gridLayoutManager.getItemCount();

        this.gridAdapter.setGridCells(newList);

        gridLayoutManager.scrollToPositionWithOffset(scrollIndex, offset);
    }

    public void update(GridCell cell) {
        if (isAdded()) {
            gridAdapter.updateGridCell(cell);
        }
    }

    public void update(Event event, Element element) {
        if (isAdded()) {
            gridAdapter.updateElement(event, element);
        }
    }

    public void scrollToTop() {
        // Jumps instantly, unlike the smooth scroll used by the popup.
        gridLayoutManager.scrollToPosition(0);
    }

    public void showNextDetailElementForTablet(int position) {
        if (isAdded() && gridAdapter != null) {
            gridAdapter.showNextDetailElementForTablet(position);
        }
    }

    public long getActiveElementId() {
        return activeElementId;
    }

    private void showGridContent() {
        hideView(progressBar);
        hideView(emptyText);
        showView(grid);
    }

    private void showView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    private boolean isViewVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens a tapped cell: records its id and tracks the view, then sends videos to the external
     * player and the GTL type to the web view container, and for other types builds the first
     * matching detail fragment in the order checked below. Unrecognised types return without
     * opening anything.
     */
    public void showElement(GridCell cell) {
        activeElementId = cell.getElement().getId();

        trackElementView(cell.getElement());

        if (LViSBridge.isVideoElement(cell.getElement())) {
            // Ads are shown unless the element's no-ads flag is set.
            boolean showAds = !LViSBridge.Parser.getDataVideoNoads((cell.getElement()));
            boolean is360 = LViSBridge.Parser.getDataVideo360((cell.getElement()));
            VideoHelper.openExternalVideoPlayer(getActivity(), LViSBridge.Parser.getDataVideoUrl((cell.getElement())), showAds, is360);
            return;
        }

        if (LViSBridge.isGTLElement(cell.getElement())) {
            showGTLFragment(LViSBridge.Parser.getGTLUrl((cell.getElement())));
            return;
        }

        if (LViSBridge.isGalleryElement(cell.getElement())) {
            detailFragment = new GalleryFragment();
        } else if (LViSBridge.isArticleElement(cell.getElement())) {
            detailFragment = new ArticleFragment();
        } else if (LViSBridge.isSwiperElement(cell.getElement())) {
            detailFragment = new SwiperFragment();
        } else if (LViSBridge.isRankingPollElement(cell.getElement())) {
            detailFragment = new RankingPollFragment();
        } else if (LViSBridge.isSwingometerElement(cell.getElement())) {
            detailFragment = new SwingometerFragment();
        } else if (LViSBridge.isRaterElement(cell.getElement())) {
            detailFragment = new RaterFragment();
        } else if (LViSBridge.isRater2Element(cell.getElement())) {
            detailFragment = new Rater2Fragment();
        } else if (LViSBridge.isQuizElement(cell.getElement())) {
            detailFragment = new QuizFragment();
        } else if (LViSBridge.isMultiQuestionQuiz(cell.getElement())) {
            detailFragment = new MultiQuizFragment();
        } else if (LViSBridge.isAuditionGameElement(cell.getElement())) {
            detailFragment = new AuditionGameFragment();
        } else if (LViSBridge.isPollElement(cell.getElement())) {
            detailFragment = new PollFragment();
        } else if (LViSBridge.isPredictionElement(cell.getElement())) {
            detailFragment = new PredictionFragment();
        } else {
            return;
        }

        // If no type matches, nothing is shown and the previous detailFragment stays as it is.
        // That field is only cleared in closeDetailFragment.
        if (detailFragment != null) {
            // Options are applied before showDetailFragment passes the data and commits the
            // fragment.
            detailFragment.setAppSpecificOptions(getHomeActivity().getAppSpecificOptions());
            showDetailFragment(detailFragment, cell);
        }
    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty; the fallback is returned as is, even if
     * it is empty too.
     */
    private String firstNonEmpty(String mainTitle, String fallbackTitle){
        return !TextUtils.isEmpty(mainTitle) ? mainTitle : fallbackTitle;
    }

    /**
     * Only articles, galleries and videos are tracked, each labelled with its short title or,
     * failing that, its title text.
     */
    private void trackElementView(Element element) {
        if (LViSBridge.isArticleElement(element)) {
            String articleTitle = firstNonEmpty(LViSBridge.Parser.getShortTitle(element), LViSBridge.Parser.getDataTitleText((element)));
            RMApplication.globalTracker.trackEvent(GATracker.Category.ARTICLE, GATracker.Action.VIEW, articleTitle);
        } else if (LViSBridge.isGalleryElement(element)) {
            String galleryTitle = firstNonEmpty(LViSBridge.Parser.getShortTitle(element), LViSBridge.Parser.getDataTitleText((element)));
            RMApplication.globalTracker.trackEvent(GATracker.Category.GALLERY, GATracker.Action.VIEW, galleryTitle);
        } else if (LViSBridge.isVideoElement(element)) {
            String videoTitle = firstNonEmpty(LViSBridge.Parser.getShortTitle(element), LViSBridge.Parser.getDataTitleText((element)));
            RMApplication.globalTracker.trackEvent(GATracker.Category.VIDEO, GATracker.Action.VIEW, videoTitle);
        }
    }

    /**
     * Hands the cell's event and element to the fragment and commits it on the child manager
     * without adding to any back stack, so the activity back stack listener does not fire for it.
     * Tablets replace whatever is in the detail container with a fade; phones add it over the
     * whole grid with a slide and show the back button.
     */
    private void showDetailFragment(BaseReactFragment detailFragment, GridCell cell) {
        detailFragment.setData(cell.getEvent(), cell.getElement(), false, RMApplication.isTablet, PointsHelper.isElementHasPoints(cell.getElement()));

        int in = !RMApplication.isTablet ? R.anim.slide_in_right : android.R.anim.fade_in;
        int out = !RMApplication.isTablet ? R.anim.slide_out_left : android.R.anim.fade_out;

        if (RMApplication.isTablet) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(in, out)
                    .replace(R.id.detail_container, detailFragment)
                    .commit();
        } else {

            if (getHomeActivity() != null) {
                getHomeActivity().showBackButton();
            }

            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(in, out)
                    .add(R.id.grid_root_layout, detailFragment)
                    .commit();
        }

        // Reactions are rendered into the emoji bar for this cell, and the bar is then hidden, so
        // it starts out not shown.
        JSONObject reactionResults = ContentTracker.getReactionsResults(cell.getEvent(), cell.getElement());
        ReactionsHelper.renderReactions(getActivity(), (LinearLayout) emojisLayout.findViewById(R.id.emojies_inner_layout), reactionResults, cell, true);
        emojisLayout.setVisibility(View.GONE);//Hide react for First time
        showUp();
    }

    /**
     * Re-renders the reactions using the open detail fragment's event and element with the given
     * cell; does nothing when no detail is open or the emoji bar was never bound.
     */
    public void updateDetailFragment(GridCell cell) {
        if (detailFragment != null && emojisLayout != null) {
            JSONObject reactionResults = ContentTracker.getReactionsResults(detailFragment.getEvent(), detailFragment.getElement());
            ReactionsHelper.renderReactions(getActivity(), (LinearLayout) emojisLayout.findViewById(R.id.emojies_inner_layout), reactionResults, cell, true);
        }
    }

    public void closeDetailFragment() {
        // Every BaseReactFragment child is removed, not only detailFragment, so fragments stacked
        // by repeated adds on phones all go.
        List<Fragment> frags = getChildFragmentManager().getFragments();
        if (frags != null) {
            for(Fragment f : frags){
                if (f!= null && f instanceof BaseReactFragment) {
                    // commitAllowingStateLoss lets this run after the state is saved, where a
                    // plain commit would throw.
                    getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                }
            }
        }

        if (!RMApplication.isTablet) {
            if (getHomeActivity() != null) {
                getHomeActivity().hideBackButton();
            }
        }

        detailFragment = null;
        emojisLayout.setVisibility(View.GONE);
    }

    public BaseReactFragment getDetailFragment() {
        return detailFragment;
    }

    /**
     * Null when the fragment is detached, so callers check it before use.
     */
    private HomeActivity getHomeActivity() {
        return (HomeActivity) getActivity();
    }

    public void showGTLFragment(String url) {
        MLog.d(LOG_TAG, "showGTLFragment url: " + url);
        // GTL and SSTO share one container and one tag, so showing either replaces whichever is
        // there. Showing SSTO also clears the GTL field.
        gtlFragment = AdvancedWebviewFragment.newInstance(url, false, true);
        getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.ssto_fragment_container, gtlFragment, AdvancedWebviewFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Removes the GTL web view if one is open and clears the field, so isGTLFragmentOpen turns
     * false.
     */
    public void removeGTLFragment() {
        MLog.d(LOG_TAG, "removeGTLFragment");
        if (gtlFragment != null) {

            getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(gtlFragment).commitAllowingStateLoss();

            gtlFragment = null;
        }
    }

    public boolean isGTLFragmentOpen() {
        return gtlFragment != null;
    }

    /**
     * Returns the open web view's handleBack result, or false when none is open.
     */
    public boolean isGTLFragmentCanGoBack() {
        if (gtlFragment != null) {
            return gtlFragment.handleBack();
        }

        return false;
    }

    public void showSSTOFragment(Element element) {

        // The React side is told before the web view is created and committed.
        if (RMApplication.reactBridge != null) {
            RMApplication.reactBridge.sendSSTOWillShow();
        }
        String url = LViSBridge.Parser.getSSTOUrl(element);
        MLog.d(LOG_TAG, "showSSTOFragment url=" + url);
        sstoFragment = AdvancedWebviewFragment.newInstance(url, false, false);
        gtlFragment = null;

        // The web view's own close signal removes it through removeSSTOFragment.
        sstoFragment.setCloseObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                removeSSTOFragment();
            }
        });

        getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.ssto_fragment_container, sstoFragment, AdvancedWebviewFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    public void removeSSTOFragment() {
        MLog.d(LOG_TAG, "removeSSTOFragment");
        if (sstoFragment != null) {

            getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(sstoFragment).commitAllowingStateLoss();

            // The observer is detached before the reference is dropped.
            sstoFragment.setCloseObserver(null);
            sstoFragment = null;
        }
    }

    public boolean isSSTOFragmentOpen() {
        return sstoFragment != null;
    }

    /**
     * Each call builds a new FilterFragment and replaces any filter already in its container.
     */
    public void showFilterFragment() {
        filterFragment = new FilterFragment();
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                .replace(R.id.filter_fragment_container, filterFragment, FilterFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Returns whether a filter was open and has now been removed.
     */
    public boolean removeFilterFragment() {
        if (filterFragment != null) {

            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                    .remove(filterFragment).commitAllowingStateLoss();

            filterFragment = null;
            return true;
        }
        return false;
    }

    public boolean isFilterOpen() {
        return filterFragment != null;
    }

    /**
     * Hides the header via showDown after more than 10 px of scrolling one way while it is shown,
     * and brings it back via showUp after more than 10 px the other way while it is hidden. Moves
     * in the direction of the current state are ignored, without resetting the count.
     */
    public void onScrolledVertically(double scrollPosition) {

        // The change in scroll position since the last call is accumulated.
        double hDelta = scrollPosition - lastScrollY;
        lastScrollY = scrollPosition;

        //after scrolling more than 10px in one direction switch between showDown and showUp
        if (scrollAccumulator > 10 && headerVisible) {
            showDown();
            headerVisible = false;
            scrollAccumulator = 0;
        } else if (scrollAccumulator < -10 && !headerVisible) {
            showUp();
            headerVisible = true;
            scrollAccumulator = 0;
        }

        //add scroll offset to accumulator
        if ((headerVisible && hDelta > 0) || (!headerVisible && hDelta < 0)) {
            // Compound assignment to an int truncates toward zero, so a fractional delta such as
            // 0.7 added to 0 leaves 0.
            scrollAccumulator += hDelta;
        }
    }

    public void changeEmojisVisibility(boolean visible) {
    }

    public void showUp() {
    }

    public void showDown() {
    }

    /**
     * Inner class so it can check isAdded and reach getResources of the fragment that started the
     * load.
     */
    final class BackgroundTarget implements Target {
        private View backgroundView;

        BackgroundTarget(View backgroundView) {
            this.backgroundView = backgroundView;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The background is set only while the fragment is attached, since getResources needs
            // an attached fragment.
            if (isAdded()) {
                backgroundView.setBackground(new BitmapDrawable(getResources(), bitmap));
                Log.e(getClass().getSimpleName(), "Bitmap loaded: " + from.name());
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // On failure no background is set, so the root keeps the one from its layout.
            Log.e(getClass().getSimpleName(), "Bitmap Failed...");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.e(getClass().getSimpleName(), "Bitmap Preparing Load...");
        }
    }
}
