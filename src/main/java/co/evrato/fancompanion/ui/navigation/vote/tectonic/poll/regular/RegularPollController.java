/*
 * Runs a poll screen that shows one question at a time. show() takes the current poll from
 * PollsParser, binds the question text and counters, and fills the ViewPager with that question's
 * answers, dropping any whose image was already picked in another question. Each tap on the vote
 * button writes the paged answer into the userVotes JSON. It then either moves questionIndex
 * forward and calls show() again or, after the last question, opens a confirm dialog. Confirming
 * sends userVotes through TectonicSDKBridge, and either callback clears the vote state and marks
 * the poll as voted in PollPreferences.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.regular;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.viewpager.widget.ViewPager;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.services.analytics.Analytics;
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.BaseTectonicController;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.ScreenVotingDelegate;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicCommonListener;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicImageViewPagerAdapter;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollModel;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollObject;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.models.PollQuestion;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.PollPreferences;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.poll.PollsParser;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.util.TectonicDialogs;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.util.TectonicUtil;
import co.evrato.fancompanion.util.ViewUtils;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.AnimationTools;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.NetworkTools;
import co.evrato.mercury.tools.PopupTools;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;
import com.sybenor.android.sdk.TectonicException;
import com.sybenor.android.sdk.TectonicLogManager;
import com.sybenor.android.sdk.TectonicSDK;
import com.sybenor.android.sdk.TectonicSDKBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegularPollController extends BaseTectonicController {

    public static final String TAG = "RegularPollController";
    /**
     * Lower bound for the auto-fit size of the vote button label, so long answer names shrink no
     * further than 13dp.
     */
    private final float minTextSize = DeviceTools.dpToPx(13.0f);
    /**
     * Zero-based position in pollObject.getQuestions() of the question on screen. Only the vote
     * button advances it, and resetVoteState() sets it back to 0.
     */
    private int questionIndex;
    private PollObject pollObject;
    private JSONObject userVotes; // null until the user makes a choice
    /**
     * The button's text size from the layout, captured once so it can serve as the upper bound
     * every time the label is refitted.
     */
    private float voteButtonTextSize;
    /**
     * Used only to re-enable the vote button 5 seconds after a submit starts.
     */
    private Handler handler = new Handler();
    private AdvertisingDelegate mAdvertisingDelegate = null;

    public RegularPollController(final Activity context,
            @NonNull final View rootView,
            @NonNull AdvertisingDelegate advertisingDelegate,
            @NonNull final TectonicCommonListener mTectonicCommonListener) {
        super(context, rootView, mTectonicCommonListener);
        mAdvertisingDelegate = advertisingDelegate;

        pager = rootView.findViewById(R.id.pager);
        pagerIndicator = rootView.findViewById(R.id.indicator);
        voteButton = rootView.findViewById(R.id.button_vote);
        questionText = rootView.findViewById(R.id.question);
        questionTipText = rootView.findViewById(R.id.question_tip);
        questionIndexText = rootView.findViewById(R.id.questions_index);
        questionsNumberText = rootView.findViewById(R.id.questions_number);
        countersGroup = rootView.findViewById(R.id.gr_counters_for_question);
        themeIcon = rootView.findViewById(
                R.id.iv_theme_tectonic_multi_poll_open_one_question_icon);

        // With clipping off and side padding added below, neighbouring answer cards show at the
        // edges of the page. Keeping 3 pages offscreen avoids rebuilding them while swiping.
        pager.setClipToPadding(false);
        pager.setOffscreenPageLimit(3);

        // Side padding is applied only on phones, using a margin that ScreenVotingDelegate works
        // out from the display metrics. Tablets keep the layout's own padding.
        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int pageMargin = new ScreenVotingDelegate(context.getResources(), displayMetrics)
                    .screenSizeForPolling();
            pager.setPadding(pageMargin, 0, pageMargin, 0);
        }

        // Read before any page change has resized the paint, so this is the layout size.
        voteButtonTextSize = voteButton.getTextSize();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Each newly selected page refits and relabels the vote button with the visible
                // answer's name. The size is chosen between minTextSize and the original size so
                // the label stays on one line.
                if (getCurrentAnswer() != null) {
                    String textForVoteButton = formatVoteFor(getCurrentAnswer().getText())
                            .toString();

                    voteButton.getPaint().setTextSize(ViewUtils.getAutofitSingleLineTextSize(
                            voteButton,
                            textForVoteButton,
                            minTextSize,
                            voteButtonTextSize));
                    voteButton.setText(textForVoteButton);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private static final String QUESTION_ID = "questionId";
    private static final String ANSWER_IDS = "answerIds";
    private static final String POLL_ID = "pollId";
    private static final String ANSWERS = "answers";

    public void initAgeGateAd() {
        // The age gate counts as on only when the remote setting is the exact string "true" and
        // the theme resource also supports it.
        Boolean enabled = Boolean.valueOf(AppSettings.getString("age_gate_enabled").equals("true"))
                && mContext.getResources()
                .getBoolean(R.bool.theme_functionality_age_gate_supported_func);

        if (enabled) {
            // Users confirmed as legal age get the same banner as when the age gate is off.
            // Everyone else, including the case of a null delegate, gets the age-gate banner keys.
            if (mAdvertisingDelegate != null && mAdvertisingDelegate.isUserLegalAge()) {
                loadBannerAd(
                        AppSettings.getString("ad_voting_leaderboard_banner"),
                        AppSettings.getString("ad_voting_leaderboard_click"),
                        AppSettings.getString("ad_voting_leaderboard_target"));
            } else {
                loadBannerAd(
                        AppSettings.getString("age_gate_ad_voting_leaderboard_banner"),
                        AppSettings.getString("age_gate_ad_voting_leaderboard_click"),
                        AppSettings.getString("age_gate_ad_voting_leaderboard_target"));
            }
        } else {
            loadBannerAd(
                    AppSettings.getString("ad_voting_leaderboard_banner"),
                    AppSettings.getString("ad_voting_leaderboard_click"),
                    AppSettings.getString("ad_voting_leaderboard_target"));
        }
    }

    private void enableVoteButton(final boolean enable) {
        MLog.d(TAG, "enableVoteButton" + enable);
        voteButton.setEnabled(enable);
        MLog.d(TAG, "enableVoteButton enabled");
        // A disabled button is dimmed to 60% opacity so users can see the state change.
        voteButton.setAlpha(enable ? 1.0f : 0.6f);
        MLog.d(TAG, "enableVoteButton alpha");
    }

    private PollModel getCurrentAnswer() {
        // Indexes the filtered answer list, not the question's full list, so it matches what the
        // pager adapter was built from.
        List<PollModel> availableAnswers = getAvailableAnswers();
        int position = pager.getCurrentItem();
        return position < availableAnswers.size() ? availableAnswers.get(position) : null;
    }

    private final Button voteButton;
    private final TextView questionText;
    private final TextView questionTipText;
    private final TextView questionIndexText;
    private final TextView questionsNumberText;
    private final Group countersGroup;
    private final AppCompatImageView themeIcon;
    private final ViewPager pager;
    private final IndefinitePagerIndicator pagerIndicator;

    // Hides answers of the current question whose image matches an answer chosen in another question
    private List<PollModel> getAvailableAnswers() {
        // Starts as a copy so that removals never touch the question's own answer list.
        List<PollModel> availableAnswers =
                new ArrayList<>(getCurrentQuestion().getAnswers());
        List<PollModel> selectedAnswers = new ArrayList<>();
        try {
            // Collects every answer chosen so far across the poll, then removes this question's
            // own answers. What is left is only the choices made in other questions.
            selectedAnswers = new ArrayList<>(getSelectedAnswers(pollObject, userVotes));
            for (PollModel currentAnswer : getCurrentQuestion().getAnswers()) {
                selectedAnswers.remove(currentAnswer);
            }
            List<PollModel> answersForRemoving = new ArrayList<>();
            // Example: Q1's answer 5 with image "x" was chosen, and Q2 has answer 9 with image
            // "x". While Q2 is shown, answer 9 is hidden. Each match is compared by image, not by
            // id.
            for (PollModel currentAnswer : getCurrentQuestion().getAnswers()) {
                for (PollModel selectedAnswer : selectedAnswers) {
                    if (currentAnswer.getImg().equals(selectedAnswer.getImg())) {
                        answersForRemoving.add(currentAnswer);
                    }
                }
            }

            for (PollModel pollModel : answersForRemoving) {
                availableAnswers.remove(pollModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableAnswers;
    }

    private PollQuestion getCurrentQuestion() {
        return pollObject.getQuestions().get(questionIndex);
    }

    /**
     * Builds HTML with every chosen answer in bold. The comma goes after all but the last two
     * items, and " and " goes before the last item when there are two or more. For A, B, C this
     * gives "<b>A</b>, <b>B</b> and <b>C</b>"; for one answer, "<b>A</b>".
     */
    private String buildAnswersSummary(PollObject pollObject, JSONObject userVotes) {
        StringBuilder answersSummary = new StringBuilder();
        try {
            List<PollModel> selectedAnswers = getSelectedAnswers(pollObject, userVotes);
            for (int i = 0; i < selectedAnswers.size(); i++) {
                if (i == selectedAnswers.size() - 1 && selectedAnswers.size() > 1) {
                    answersSummary.append(" and ");
                }
                answersSummary.append("<b>");
                answersSummary.append(selectedAnswers.get(i).getText());
                answersSummary.append("</b>");
                if (i < selectedAnswers.size() - 2) {
                    answersSummary.append(", ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return answersSummary.toString();
    }

    private Spanned formatVoteFor(@NonNull String contestantOrAnswerName) {
        // The remote template may contain a {name} placeholder for the answer's name. Without it,
        // the template is used as is.
        String voteFor = AppSettings.getString("ad_voting_leaderboard_vote_for");
        if (voteFor.contains("{name}")) {
            voteFor = voteFor.replace("{name}", contestantOrAnswerName);
        }
        return Html.fromHtml(voteFor);
    }

    private List<PollModel> getSelectedAnswers(PollObject pollObject, JSONObject userVotes)
            throws JSONException {
        List<PollModel> selectedAnswers = new ArrayList<>();
        List<Integer> answerIds = new ArrayList<>();
        // With no votes yet, or no answers key, the result is an empty list.
        if (userVotes != null && userVotes.has(ANSWERS)) {
            // First gathers every chosen answer id from all recorded entries in userVotes.
            JSONArray answers = userVotes.getJSONArray(ANSWERS);
            for (int i = 0; i < answers.length(); i++) {
                JSONObject selectedAnswer = answers.getJSONObject(i);
                JSONArray answersId = selectedAnswer.getJSONArray(ANSWER_IDS);
                for (int j = 0; j < answersId.length(); j++) {
                    answerIds.add(answersId.getInt(j));
                }
            }
            // Then keeps the PollModel objects whose ids were chosen. The result follows the
            // poll's question and answer order, not the order of voting.
            for (PollQuestion pollQuestion : pollObject.getQuestions()) {
                for (PollModel pollModel : pollQuestion.getAnswers()) {
                    if (answerIds.contains(pollModel.getId())) {
                        selectedAnswers.add(pollModel);
                    }
                }
            }
        }
        return selectedAnswers;
    }

    private void showCounters() {
        // Both views are checked for null because some themed layouts may leave them out; if
        // either is missing, both views are left alone.
        if (countersGroup != null && themeIcon != null) {
            themeIcon.setVisibility(View.INVISIBLE);
            countersGroup.setVisibility(View.VISIBLE);
        }
    }

    private void markPollAsAlreadyVoted(final String pollId) {
        MLog.d(TAG, "markPollAsAlreadyVoted ");
        // The SDK callbacks call this, so the save and the screen switch are posted to the UI
        // thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PollObject tmpPollObject =
                        PollsParser.getInstance().getPollObject();
                // Uses the loaded poll's service id when one exists. Otherwise it falls back to
                // the service id the parser keeps and clears the parser's poll id.
                if (tmpPollObject != null) {
                    PollPreferences
                            .getInstance(mContext)
                            .saveVoteStateForPollViaId(pollId, tmpPollObject.getServiceId(), true);
                } else {
                    PollsParser tmpPollParser = PollsParser.getInstance();
                    PollPreferences
                            .getInstance(mContext)
                            .saveVoteStateForPollViaId(pollId, tmpPollParser.getPollServiceId(),
                                    true);
                    tmpPollParser.clearPollId();
                }

                // After the poll is marked voted, the listener decides which screen comes next.
                mTectonicCommonListener.chooseScreenToShow();
            }
        });
    }

    private void resetVoteState() {
        questionIndex = 0;
        userVotes = null;
    }

    /**
     * userVotes keeps the shape {pollId, answers:[{questionId, answerIds:[answerId]}]}, and this
     * whole object is later sent as the submit payload.
     */
    private void saveUserChoice(final String pollId, final int questionId, final int answerId) {
        try {
            if (userVotes == null) {
                userVotes = new JSONObject();
                userVotes.put(POLL_ID, pollId);
                userVotes.put(ANSWERS, new JSONArray());
            }
            JSONArray answers = userVotes.getJSONArray(ANSWERS);

            // The duplicate check runs only when the given id matches the loaded poll. It compares
            // only the first id in each entry's answerIds.
            if (pollObject != null && pollObject.getPollId().contentEquals(pollId)) {
                for (int i = 0; i < answers.length(); i++) {
                    JSONObject selectedAnswers = answers.getJSONObject(i);
                    int selectedQuestionId = selectedAnswers.getInt(QUESTION_ID);
                    int selectedAnswerId =
                            selectedAnswers.getJSONArray(ANSWER_IDS).getInt(0);
                    // The same question-and-answer pair is never added twice. A different answer
                    // for the same question is appended as a new entry.
                    if (selectedQuestionId == questionId && selectedAnswerId == answerId) {
                        MLog.d(TAG, "vote saveUserChoice answer is already exists: " + answerId);
                        return;
                    }
                }
            }
            JSONObject newResult = new JSONObject();
            newResult.put(QUESTION_ID, questionId);
            JSONArray newAnswerIds = new JSONArray();
            newAnswerIds.put(answerId);
            newResult.put(ANSWER_IDS, newAnswerIds);
            answers.put(newResult);
            userVotes.put(ANSWERS, answers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Id of the question the pager was last rendered for. renderPager() uses it to decide whether
     * to keep the page position. It starts at 0.
     */
    private int lastQuestionId;

    public void resetContestants() {
        resetContestants(true);
    }

    private boolean isSameId(final int lastQuestionId, final int questionId) {
        return lastQuestionId == questionId;
    }

    /**
     * Both the image and the click handler go on the same small_banner view, and the click is
     * reported under the "Leaderboard" label.
     */
    private void loadBannerAd(final String image, final String click, final String target) {
        TectonicUtil.setBannerImage(mContext, (ImageView) mRootView.findViewById(R.id.small_banner),
                image);
        TectonicUtil.setBannerClick(mContext, (ImageView) mRootView.findViewById(R.id.small_banner),
                click, target, Analytics.Action.CLICK, "Leaderboard");
    }

    private void hideCounters() {
        if (countersGroup != null && themeIcon != null) {
            // The reverse of showCounters(): the theme icon takes the place of the counters.
            themeIcon.setVisibility(View.VISIBLE);
            countersGroup.setVisibility(View.INVISIBLE);
        }
    }

    private void submitPoll(final PollObject pollObject, final JSONObject payload,
            final String summary) {

        // The button is disabled right away so repeated taps don't send duplicate submits. The
        // delayed task below turns it back on after 5 seconds, even if no callback has arrived.
        enableVoteButton(false);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    enableVoteButton(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000);

        TectonicSDKBridge.getInstance(mContext).submitPoll(payload,
                new TectonicSDK.Callback<JSONObject>() {
                    // On error the vote state is still reset and the poll is still marked as
                    // voted, just as on success. The only differences are a log entry here and a
                    // dialog on success.
                    public void onError(final TectonicException tectonicException) {
                        MLog.d(TAG, "vote onError error=" + tectonicException.getMessage());
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetContestants();
                                enableVoteButton(true);
                                TectonicLogManager.getInstance()
                                        .logEntry("vote sent", tectonicException.getMessage(), null);

                                try {
                                    String pollId = payload.getString(POLL_ID);
                                    markPollAsAlreadyVoted(pollId);
                                } catch (JSONException e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        });
                    }

                    public void onSuccess(JSONObject jsonObject) {
                        MLog.d(TAG, "vote onSuccess result=" + jsonObject);
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Vote state is cleared and the pager goes back to the first page
                                // before the confirmation dialog shows the summary built before
                                // submitting.
                                resetContestants();
                                enableVoteButton(true);
                                TectonicDialogs.getInstance(mContext)
                                        .showPollConfirmedDialog(summary);

                                try {
                                    String pollId = payload.getString(POLL_ID);
                                    markPollAsAlreadyVoted(pollId);
                                } catch (JSONException e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Builds a new adapter from the filtered answers on every call. With no answers left, the
     * pager gets a null adapter.
     */
    private void renderPager() {
        int currentQuestionId = this.getCurrentQuestion().getId();
        if (getAvailableAnswers().size() > 0) {
            int currentImagePagerPosition = pager.getCurrentItem();
            final TectonicImageViewPagerAdapter<PollModel> imagePagerAdapter =
                    new TectonicImageViewPagerAdapter<PollModel>(mContext, getAvailableAnswers());
            pager.setAdapter(imagePagerAdapter);

            // The page position is kept only when re-rendering the same question and the old
            // position is still inside the new adapter's range. A different question, or a shorter
            // list, leaves whatever position the new adapter gives.
            if (isSameId(lastQuestionId, currentQuestionId) && currentImagePagerPosition < imagePagerAdapter.getCount()) {
                pager.setCurrentItem(currentImagePagerPosition);
            }
        } else {
            pager.setAdapter(null);
        }
        pagerIndicator.attachToViewPager(pager);
        // Saved after rendering so the next call can tell whether the question has changed.
        lastQuestionId = currentQuestionId;
    }

    private void bindQuestion() {
        PollModel currentQuestion = getCurrentQuestion();

        String questionTextContent = currentQuestion.getText();
        String questionSubTextContent = currentQuestion.getSubText();

        questionText.setText(questionTextContent);
        questionTipText.setText(questionSubTextContent);

        // The counters are hidden only for a poll with a single question. Polls with more
        // questions show "index / total" with a one-based index.
        if (pollObject.getQuestions().size() == 1 && questionIndex + 1 == 1) {
            hideCounters();
        } else {
            showCounters();
        }

        questionIndexText.setText(String.valueOf(questionIndex + 1));
        questionsNumberText.setText(String.valueOf(pollObject.getQuestions().size()));

        AnimationTools.scaleOvershoot(questionIndexText);
    }

    /**
     * Clears questionIndex and userVotes. Passing true also moves the pager back to its first
     * page; the cancel button passes false.
     */
    public void resetContestants(boolean resetPagerPosition) {
        resetVoteState();
        if (resetPagerPosition) {
            if (pager != null) {
                pager.setCurrentItem(0);
            }
        }
    }

    @Override
    public void show() {
        super.show();

        // The parser's poll is reread on every show(), so a poll pushed in the meantime replaces
        // the one on screen.
        PollObject tmpPollObject = PollsParser.getInstance().getPollObject();

        // check if a new poll has been received
        if (this.pollObject != null && tmpPollObject != null) {
            // A change of service id or poll id means a different poll, so old answers and
            // progress are discarded. On the first show() the field is still null and no reset
            // happens.
            if (!this.pollObject.getServiceId().equals(tmpPollObject.getServiceId()) ||
                    !this.pollObject.getPollId().equals(tmpPollObject.getPollId())) {
                resetVoteState();
            }
        }

        this.pollObject = tmpPollObject;
        bindQuestion();
        renderPager();

        if (getCurrentAnswer() != null) {
            String textForVoteButton = formatVoteFor(getCurrentAnswer().getText()).toString();
            voteButton.setText(textForVoteButton);
        }

        // The listener is set again on every show(). It reads pollObject and questionIndex when
        // tapped, so it always acts on the latest state.
        voteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveUserChoice(
                        pollObject.getPollId(),
                        getCurrentQuestion().getId(),
                        getCurrentAnswer().getId());

                // Not the last question yet: move forward and run show() again to bind the next
                // question and rebuild the pager.
                if (questionIndex < pollObject.getQuestions().size() - 1) {
                    questionIndex += 1;
                    show();
                } else {
                    final String summary = buildAnswersSummary(pollObject, userVotes);
                    TectonicDialogs.getInstance(mContext)
                            .showPollConfirmDialog(summary, new View.OnClickListener() {
                                public void onClick(View view2) {
                                    // With no connection, only a toast is shown and userVotes is
                                    // kept, so confirming again later can still submit.
                                    if (!NetworkTools.isConnected(mContext)) {
                                        PopupTools.showToast(
                                                mContext,
                                                mContext.getString(
                                                        R.string.theme_localizable_error_no_internet_connection_string));
                                    } else {
                                        submitPoll(pollObject, userVotes, summary);
                                    }
                                }
                            }, new View.OnClickListener() {
                                public void onClick(View view3) {
                                    // Decided before the reset: a re-render is needed only when
                                    // the screen is visible and the poll has more than one
                                    // question. A single-question poll is left as it is.
                                    boolean updateNeeded =
                                            isVisible()
                                                    && pollObject != null
                                                    && pollObject.getQuestions().size() > 1;
                                    resetContestants(false);
                                    if (updateNeeded) {
                                        renderPager();
                                        show();
                                    }
                                }
                            });
                }
            }
        });
    }
}
