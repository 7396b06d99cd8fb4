/*
 * Drives a pairing poll screen where two vertical carousels show left and right contestants and a
 * horizontal container collects the pairs. Pressing pair takes the centred item out of each
 * carousel and adds it to the container as a pair. Undo returns the last pair to both carousels,
 * and confirm submits every pair through the Tectonic SDK. show() rebuilds the adapters, the
 * container and all listeners only when the poll from PollsParser has a different service id, poll
 * id or title. After a successful submit, a confirm dialog appears once a poll object is
 * available, and dismissing it records the vote and opens the thanks screen.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.whittle;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.BaseTectonicController;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicCommonListener;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollModel;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollObject;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.PollPreferences;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.PollsParser;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.util.TectonicDialogs;
import co.evrato.fancompanion.ui.views.CustomCarouselLayoutManager;
import co.evrato.fancompanion.ui.views.CustomCenterScrollListener;
import co.evrato.fancompanion.ui.views.RightMarginItemDecoration;
import co.evrato.fancompanion.util.GlobalHelper;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.ItemTransformation;
import com.itv.doi.R;
import com.sybenor.android.sdk.TectonicException;
import com.sybenor.android.sdk.TectonicSDK;
import com.sybenor.android.sdk.TectonicSDKBridge;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONObject;

public class WhittlePollController extends BaseTectonicController {

    public static final String HOW_TO_TAG = "howto_already_shown";
    public TextView titleView;
    public TextView subtitleView;
    public Button undoButton;
    public Button pairButton;
    public Button confirmButton;
    public ImageView bannerView;

    public RecyclerView leftPager;
    public RecyclerView rightPager;
    public CustomCarouselLayoutManager leftLayoutManager;
    public CustomCarouselLayoutManager rightLayoutManager;
    public WhittlePollRecyclerViewPagerAdapter leftAdapter;
    public WhittlePollRecyclerViewPagerAdapter rightAdapter;

    public View leftEmptyView;
    public View rightEmptyView;

    /**
     * Centred positions recorded at each pair press, one entry per pair on each side. Undo drops
     * the oldest entry, and both queues are cleared when the container holds no pairs.
     */
    public Queue<Integer> leftPicks = new LinkedList<>();
    public Queue<Integer> rightPicks = new LinkedList<>();

    public View rootView;
    public PollObject currentPoll;

    public WhittlePollContainerAdapter containerAdapter;
    public RecyclerView containerRecyclerView;
    /**
     * Created on the constructing thread; used to re-enable confirm after a press (8000 ms, or
     * 10000 ms after a 504).
     */
    public Handler handler = new Handler();

    public AdvertisingDelegate advertisingDelegate;


    /**
     * Only views, carousels and pagers are set up here. The adapters and the container are built
     * by show(), so bindListeners, which reads containerAdapter, runs only from show().
     */
    public WhittlePollController(Activity activity, @NonNull View view, @NonNull AdvertisingDelegate advertisingDelegate, @NonNull TectonicCommonListener tectonicVoteScreenListener) {
        super(activity, view, tectonicVoteScreenListener);
        rootView = view;
        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(co.evrato.fancompanion.R.id.subtitle);

        this.advertisingDelegate = advertisingDelegate;

        ImageView helpImageView = view.findViewById(co.evrato.fancompanion.R.id.help_image_view);
        pairButton = view.findViewById(co.evrato.fancompanion.R.id.pairButton);
        undoButton = view.findViewById(co.evrato.fancompanion.R.id.undoButton);
        bannerView = view.findViewById(co.evrato.fancompanion.R.id.small_banner);
        // Undo is not the confirm button, so disabling it also hides it (GONE).
        updateButton(undoButton, false);

        leftEmptyView = view.findViewById(co.evrato.fancompanion.R.id.left_empty_view);
        rightEmptyView = view.findViewById(co.evrato.fancompanion.R.id.right_empty_view);
        confirmButton = view.findViewById(co.evrato.fancompanion.R.id.confirmPairButton);
        updateButton(confirmButton, false);
        // Must run before setupPagers, which attaches these layout managers to the pagers.
        initLayoutManagers();
        setupPagers();
        containerRecyclerView = view.findViewById(co.evrato.fancompanion.R.id.pairContestantContainer);
        containerRecyclerView.addItemDecoration(new RightMarginItemDecoration(containerRecyclerView.getResources().getDimensionPixelSize(co.evrato.fancompanion.R.dimen.pair_container_margin)));

        helpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTutorial();
            }
        });
        titleView.setText(AppSettings.getString("tectonic_whittle_poll_pair_contestants"));
        pairButton.setText(AppSettings.getString("tectonic_whittle_poll_pair"));
        undoButton.setText(AppSettings.getString("tectonic_whittle_poll_undo"));
        confirmButton.setText(AppSettings.getString("tectonic_whittle_poll_confirm"));
    }

    public final void initLayoutManagers() {
        leftLayoutManager = new CustomCarouselLayoutManager(CarouselLayoutManager.VERTICAL, false, 200, 2.3f);
        rightLayoutManager = new CustomCarouselLayoutManager(CarouselLayoutManager.VERTICAL, false, 200, 2.3f);
    }

    /**
     * Called from show() after setupContainer, because it registers listeners on the
     * containerAdapter that was just created; each call replaces the click listeners on all three
     * buttons.
     */
    public final void bindListeners() {
        undoButton.setOnClickListener(v -> {
            containerAdapter.undoLastPair();
            int pairCount = containerAdapter.getPairCount();
            if (pairCount >= 0) {
                int containerItemViewWidth = containerAdapter.getMeasuredWidth();
                // After undo, pairCount is the number of pairs left, and the container scrolls so
                // that slot pairCount-1 sits mid-view. For example, with width 100, 3 pairs left,
                // scrollX 0 and a 400 px view: 200 + 50 - (0 + 200) = 50, so it scrolls 50 px
                // right.
                int scrollTo = (pairCount - 1) * containerItemViewWidth;
                scrollTo = scrollTo + containerItemViewWidth / 2 - (containerRecyclerView.getScrollX() + (containerRecyclerView.getMeasuredWidth() / 2));
                containerRecyclerView.smoothScrollBy(scrollTo, 0, new LinearInterpolator());
            }
            updateUndoButton();
            // The undo listener bound below appends the returned contestants to the end of each
            // list, so both lists are re-sorted to put them back in order.
            sortAndRefresh();
            clearPicksIfFull();
            removePendingPicks();
        });

        pairButton.setOnClickListener(v -> {
            // Pairing needs both carousels non-empty; a centre position equal to the item count is
            // ignored.
            if (leftAdapter.isListContestantsAvailable() && rightAdapter.isListContestantsAvailable()) {
                int leftPick = leftLayoutManager.getCenterItemPosition();
                int rightPick = rightLayoutManager.getCenterItemPosition();
                if ((leftPick != leftAdapter.getItemCount()) && (rightPick != rightAdapter.getItemCount())) {
                    // Positions are queued before pairContestants removes those items from the
                    // adapters.
                    leftPicks.add(leftPick);
                    rightPicks.add(rightPick);
                    pairContestants(leftPick, rightPick);
                }
            }
            updateUndoButton();
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm is disabled at once and re-enabled 8000 ms later (10000 ms after a 504;
                // leaving confirm mode cancels it), so repeated presses in that window do nothing.
                updateButton(confirmButton, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateButton(confirmButton, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 8000);
                // The response is built from the ids of all paired contestants in container order.
                final JSONObject answers = PollsParser.getInstance().makePollResponse(containerAdapter.getPairedContestantIds());

                TectonicSDKBridge.getInstance(mContext).submitPoll(answers, new TectonicSDK.Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        Log.d(getClass().getName(), "Poll sent " + " data : " + answers.toString() + " successfully, tectonic answer : " + data.toString());
                        // The result is handled on the UI thread. If the parser has no poll object
                        // yet, the dialog is deferred until its availability listener fires.
                        mContext.runOnUiThread(() -> {
                            if (!PollsParser.getInstance().isPollObjectAvailable()) {

                                PollsParser.getInstance().setPollObjectAvailabilityListener(() -> {
                                    Log.d(getClass().getName(), "Poll parser 1: " + answers.toString() + " successfully, tectonic answer : " + data.toString());
                                    showConfirmDialog(containerAdapter.getPairedContestantNames());
                                });
                            } else {

                                Log.d(getClass().getName(), "Poll parser 2: " + answers.toString() + " successfully, tectonic answer : " + data.toString());
                                showConfirmDialog(containerAdapter.getPairedContestantNames());
                            }
                        });
                    }

                    @Override
                    public void onError(TectonicException cause) {
                        Log.e(getClass().getName(), "ERROR pollParseResult " + cause.getMessage());
                        cause.printStackTrace();
                        handleSubmitError(cause);
                    }
                });
            }
        });

        // Container callback that switches to confirm mode: pair hidden, confirm enabled, empty
        // views shown over both carousels.
        containerAdapter.setContainersListener(() -> setConfirmState(true));

        // An undone pair goes back into the carousel lists and the screen leaves confirm mode.
        containerAdapter.setUndoListener(new WhittlePollContainerAdapter.UndoActionDeliverListener() {
            @Override
            public void undoSelected(PollModel leftItem, PollModel rightItem) {
                leftAdapter.setUndoContestant(leftItem);
                rightAdapter.setUndoContestant(rightItem);
                handler.removeCallbacksAndMessages(null);
                setConfirmState(false);
            }
        });
    }

    /**
     * Reattaching each adapter and notifying redraws the carousels after items were removed.
     */
    public final void refreshAdapters() {
        leftPager.setAdapter(leftAdapter);
        leftAdapter.notifyDataSetChanged();
        rightPager.setAdapter(rightAdapter);
        rightAdapter.notifyDataSetChanged();
    }

    /**
     * Prefers the current poll object and falls back to the temp one; if both are null, nothing is
     * saved and the thanks screen is not shown.
     */
    public final void saveVoteState() {
        PollObject pollObject = PollsParser.getInstance().getPollObject();
        PollObject tempPollObject = PollsParser.getInstance().getTempPollObject();
        if (pollObject != null) {
            saveVoteForPoll(pollObject.getPollId(), pollObject.getServiceId());
        } else if (tempPollObject != null) {
            saveVoteForPoll(tempPollObject.getPollId(), tempPollObject.getServiceId());
        }
    }

    /**
     * Marks the poll as voted in preferences, keyed by poll id and service id, then asks the
     * listener for the thanks screen.
     */
    public final void saveVoteForPoll(String pollId, String serviceId) {
        PollPreferences.getInstance(mContext).saveVoteStateForPollViaId(pollId, serviceId, true);
        mTectonicCommonListener.showThanksForVotingScreen(false);
    }

    public final void scrollToStart() {
        leftPager.scrollToPosition(0);
        rightPager.scrollToPosition(0);
    }

    /**
     * Removes the oldest pick from each queue, only when both have one, so the two queues keep the
     * same length.
     */
    public final void removePendingPicks() {
        if (!leftPicks.isEmpty() && !rightPicks.isEmpty()) {
            leftPicks.poll();
            rightPicks.poll();
        }
    }

    /**
     * Confirm only dims to half alpha when disabled and stays visible, while other buttons are
     * also hidden (GONE); the enabled flag is set for every button.
     */
    public final void updateButton(Button button, boolean state) {
        if (button.getId() == co.evrato.fancompanion.R.id.confirmPairButton) {
            button.setAlpha(state ? 1f : 0.5f);
        } else {
            button.setAlpha(state ? 1f : 0.5f);
            button.setVisibility(state ? View.VISIBLE : View.GONE);
        }
        button.setEnabled(state);
    }

    /**
     * The cast holds for the SDK error passed from onError. Error code 404 shows a dialog whose
     * action saves the vote state now, or later when a poll object becomes available. Error code
     * 504 blocks confirm for 10000 ms, and any other code only shows the error dialog.
     */
    public final void handleSubmitError(Exception cause) {
        TectonicException error = (TectonicException) cause;
        if (error.getErrorCode() == 404) {
            TectonicDialogs.getInstance(mContext).showError(cause, mTectonicCommonListener.getDevicesPerAccount(),
                    new TectonicDialogs.OnErrorDialogAction() {
                        @Override
                        public void onErrorDialogAction() {
                            if (PollsParser.getInstance().isPollObjectAvailable()) {
                                saveVoteState();
                            } else {
                                PollsParser.getInstance().setPollObjectAvailabilityListener(() -> saveVoteState());
                            }
                        }
                    });
        } else if (error.getErrorCode() == 504) {
            TectonicDialogs.getInstance(mContext).showError(error, mTectonicCommonListener.getDevicesPerAccount());
            updateButton(confirmButton, false);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> updateButton(confirmButton, true), 10000);
        } else {
            TectonicDialogs.getInstance(mContext).showError(cause, mTectonicCommonListener.getDevicesPerAccount());
        }
    }

    /**
     * The controller hides itself before the listener shows the tutorial screen.
     */
    public final void showTutorial() {
        hide();
        mTectonicCommonListener.showWhittleTutorialScreen();
    }

    public final void showConfirmDialog(LinkedHashMap<String, String> pairs) {
        Log.e(WhittlePollController.class.getName(), "showPollConfirmDialog" + mContext);
        WhittlePollConfirmDialog whittlePollConfirmDialog = new WhittlePollConfirmDialog(mContext, advertisingDelegate);

        whittlePollConfirmDialog.setNamesOfAlreadyPairedContestants(pairs);
        // On dismiss, any pending availability listener is cleared first, so one set by the submit
        // path cannot show the dialog again. The vote is saved now if the poll object is available
        // or only invisible, otherwise when it becomes available. The temp poll object is cleared
        // in both branches, so a deferred save can use only getPollObject.
        whittlePollConfirmDialog.setDialogDismissListener(() -> {
            PollsParser.getInstance().setPollObjectAvailabilityListener(null);
            if (PollsParser.getInstance().isPollObjectAvailable() || PollsParser.getInstance().isPollObjectOnlyInvisible()) {
                saveVoteState();
                PollsParser.getInstance().clearTempPollObject();
            } else {
                PollsParser.getInstance().setPollObjectAvailabilityListener(() -> saveVoteState());
                PollsParser.getInstance().clearTempPollObject();
            }
        });
        whittlePollConfirmDialog.show();
        // Applied after show(), once the dialog window exists.
        GlobalHelper.fixDialogWidth(mContext, whittlePollConfirmDialog);
    }

    /**
     * Sorts both lists with PollModel.comparator and redraws both carousels.
     */
    public final void sortAndRefresh() {
        leftAdapter.sortListByOrder();
        rightAdapter.sortListByOrder();
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
    }

    public void clearUserPairResult() {
        containerAdapter.clearPairs();
    }

    public final void updateUndoButton() {
        // Undo is shown and enabled only while at least one pair exists.
        updateButton(undoButton, this.containerAdapter != null && this.containerAdapter.getPairCount() > 0);
    }

    @Override
    public void show() {
        super.show();
        PollObject nextPoll = PollsParser.getInstance().getPollObject();
        rootView.setVisibility(View.VISIBLE);
        if (currentPoll != null) {
            // Returns early, keeping pairs in progress, when the service id, poll id and title all
            // match. Because && binds tighter than ||, the title test reads as "both null, or both
            // non-null and equal".
            if (currentPoll.getServiceId().equals(nextPoll.getServiceId())) {
                if (currentPoll.getPollId().equals(nextPoll.getPollId())) {
                    if ((nextPoll.getPollTitle() == null && currentPoll.getPollTitle() == null) || (nextPoll.getPollTitle() != null && currentPoll.getPollTitle() != null) && (nextPoll.getPollTitle().equals(currentPoll.getPollTitle()))) {
                        return;
                    }
                }
            }
        }
        currentPoll = nextPoll;
        String pollTitle = currentPoll.getPollTitle();
        String pollSubtitle = currentPoll.getPollSubtitle();
        titleView.setText(pollTitle == null ? "" : pollTitle);
        subtitleView.setText(pollSubtitle == null ? "" : pollSubtitle);
        // The reset order matters: picks are cleared, adapters and container rebuilt, confirm mode
        // left, and listeners bound last because they reference the new adapters and container.
        leftPicks.clear();
        rightPicks.clear();
        setupAdapters();
        setupContainer();
        handler.removeCallbacksAndMessages(null);
        setConfirmState(false);
        bindListeners();
    }

    /**
     * Once no pairs remain, any leftover picks are discarded.
     */
    public final void clearPicksIfFull() {
        if (containerAdapter.isPairListEmpty()) {
            leftPicks.clear();
            rightPicks.clear();
        }
    }

    /**
     * true means confirm mode: pairing disabled, confirm enabled, empty views shown.
     */
    public final void setConfirmState(boolean state) {
        if (!state) {
            leftEmptyView.setVisibility(View.GONE);
            rightEmptyView.setVisibility(View.GONE);
            updateButton(confirmButton, false);
            updateButton(pairButton, true);
        } else {
            leftEmptyView.setVisibility(View.VISIBLE);
            rightEmptyView.setVisibility(View.VISIBLE);
            updateButton(confirmButton, true);
            updateButton(pairButton, false);
        }
    }

    // Scales items down with distance from the center and shifts them vertically towards it
    @NonNull
    public final ItemTransformation computeTransform(View view, float position) {
        // The scale is r = 2·(1 − 2/π·atan(|p|+1)); at p = 0 it is 2·(1 − 0.5) = 1, and at |p| = 1
        // it is about 0.59. The offset is y = h·(1−r)/2 with the sign of p; for h = 200 and p = 1
        // that gives about 41 px.
        float r = (float) (2 * (-StrictMath.atan(Math.abs(position) + 1) * 2 / Math.PI + 1));
        float y = view.getMeasuredHeight() * (1 - r) / 2 * Math.signum(position);
        return new ItemTransformation(r, r, 0, y);
    }

    /**
     * The container scrolls so that slot pairCount, the slot the new pair fills, is centred,
     * except when that is the last slot. For example, with width 100, 2 pairs, scrollX 0 and a 400
     * px view: 50 + 200 - 200 = 50 px right. The contestants are then taken out of both lists and
     * the carousels refreshed.
     */
    public final void pairContestants(int leftPick, int rightPick) {
        int pairCount = containerAdapter.getPairCount();
        if (pairCount < (containerAdapter.getItemCount() - 1)) {
            int containerItemViewWidth = containerAdapter.getMeasuredWidth();
            int scrollTo = pairCount * containerItemViewWidth;
            scrollTo = containerItemViewWidth / 2 + scrollTo - (containerRecyclerView.getScrollX() + (containerRecyclerView.getMeasuredWidth() / 2));
            containerRecyclerView.smoothScrollBy(scrollTo, 0, new LinearInterpolator());
        }
        containerAdapter.addPair(leftAdapter.getContestantByPositionAndRemoveHimFromList(leftPick), rightAdapter.getContestantByPositionAndRemoveHimFromList(rightPick));
        refreshAdapters();
    }

    /**
     * Both pagers get identical setup; each carousel shows at most two visible items and snaps its
     * centre item on scroll.
     */
    public final void setupPagers() {
        leftPager = rootView.findViewById(co.evrato.fancompanion.R.id.leftRecyclerViewPager);
        leftPager.setHasFixedSize(true);
        leftPager.setLayoutManager(leftLayoutManager);
        leftLayoutManager.setMaxVisibleItems(2);
        leftPager.addOnScrollListener(new CustomCenterScrollListener(leftLayoutManager, new LinearInterpolator()));
        leftPager.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                int currentItem = leftLayoutManager.getCenterItemPosition();
                if (velocityY > 0) {
                    if (currentItem != leftAdapter.getItemCount() - 1) {
                        ++currentItem;
                    }
                } else {
                    if (currentItem != 0) {
                        --currentItem;
                    }
                }
                leftPager.smoothScrollToPosition(currentItem);
                return true;
            }
        });
        leftLayoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(final int adapterPosition) {
                if (leftAdapter.isListContestantsAvailable()) {
                    leftAdapter.getContestantNameByPosition(adapterPosition);
                }
            }
        });
        // Each child is scaled and offset by computeTransform using its distance from the centre.
        leftLayoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener() {
            @Override
            public ItemTransformation transformChild(@NonNull View child, float itemPositionToCenterDiff, int orientation) {
                return computeTransform(child, itemPositionToCenterDiff);
            }
        });

        rightPager = rootView.findViewById(co.evrato.fancompanion.R.id.rightRecyclerViewPager);
        rightPager.setHasFixedSize(true);
        rightPager.setLayoutManager(rightLayoutManager);
        rightLayoutManager.setMaxVisibleItems(2);
        rightPager.addOnScrollListener(new CustomCenterScrollListener(rightLayoutManager, new LinearInterpolator()));
        rightPager.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                int currentItem = rightLayoutManager.getCenterItemPosition();
                if (velocityY > 0) {
                    if (currentItem != rightAdapter.getItemCount() - 1) {
                        ++currentItem;
                    }
                } else {
                    if (currentItem != 0) {
                        --currentItem;
                    }
                }
                rightPager.smoothScrollToPosition(currentItem);
                return true;
            }
        });
        rightLayoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(final int adapterPosition) {
                if (rightAdapter.isListContestantsAvailable()) {
                    int centerPosition = rightLayoutManager.getCenterItemPosition();
                    rightAdapter.getContestantNameByPosition(centerPosition);
                }
            }
        });
        rightLayoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener() {
            @Override
            public ItemTransformation transformChild(@NonNull View child, float itemPositionToCenterDiff, int orientation) {
                return computeTransform(child, itemPositionToCenterDiff);
            }
        });
    }

    /**
     * Each adapter gets its own copy of the team list, so removals during pairing leave the poll
     * object's lists unchanged.
     */
    public final void setupAdapters() {
        leftAdapter = new WhittlePollRecyclerViewPagerAdapter(mContext, currentPoll.getLeftTeamContestants());
        rightAdapter = new WhittlePollRecyclerViewPagerAdapter(mContext, currentPoll.getRightTeamContestants());
        scrollToStart();
        refreshAdapters();
    }

    public final void setupContainer() {
        // The container has one slot per left-team contestant.
        int count = currentPoll.getLeftTeamContestants().size();
        containerAdapter = new WhittlePollContainerAdapter(count);
        containerRecyclerView.setAdapter(containerAdapter);
        LinearLayoutManager layoutManager;
        // Both branches are horizontal; with five or fewer slots, horizontal scrolling is forced
        // on by the override.
        if (count > 5) {
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        } else {
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public boolean canScrollHorizontally() {
                    return true;
                }
            };
        }
        containerRecyclerView.setLayoutManager(layoutManager);
    }

}
