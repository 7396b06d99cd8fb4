/*
 * Renders one content card in the latest-content grid. bind first resets every reused view to a
 * default state, then classifies the cell's element through LViSBridge and fills image, title,
 * background, type label and click handler for reactable, article, gallery or video content. The
 * reaction strip is shown unless the element is an advertorial or has no reaction set. A badge
 * appears when a poll, swing poll, quiz or prediction is stopped. Videos go through bindVideo,
 * which decides whether the inline player autoplays, stores that decision as a tag on the item
 * view for the click handler, and reports impressions, clicks, mute changes and progress to the
 * application tracker.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.app.Activity;
import androidx.core.util.Pair;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.ContentTracker;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.util.ReactionsHelper;
import co.evrato.mercury.tools.DateTimeTools;
import co.evrato.mercury.videoplayer.grid.GridVideoPlayerView;
import co.evrato.mercury.views.SimpleAspectRatioImageView;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import uk.co.evrato.lvis.model.elements.Prediction;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.model.elements.SwingPoll;
import uk.co.evrato.lvis.model.elements.base.Diametric;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.base.Quiz;

/**
 * Holder for the DEFAULT view type. RecyclerView reuses it across positions, so each bind must
 * overwrite any state that a previous bind of another cell left behind.
 */
public class DefaultViewHolder extends GridViewHolder {
    private Activity activity;
    private GridAdapter.OnItemClickListener itemClickListener;
    /**
     * image is a SimpleAspectRatioImageView in the layout, and bind casts it to set the ratio;
     * background only ever receives one of the grid background drawables.
     */
    private ImageView image, background;
    private GifImageView gifImage;
    private TextView title;
    private ImageView typeImage;
    /**
     * paddingView takes the place of emojisView, and bind always leaves exactly one of the two
     * visible.
     */
    private View playIcon, emojisView, paddingView;
    private LinearLayout emojisLayout;
    private ViewGroup warningView;
    private GridVideoPlayerView playerView;
    private TextView dateView;
    private View dividerLine;
    /**
     * Stopped badge. When hidden it is INVISIBLE rather than GONE, so it keeps its space in the
     * layout.
     */
    private View closeIcon;

    /**
     * Looks up every child view once. Each ID must exist in the layout that GridAdapter inflates
     * for this holder, because bind uses the views without null checks.
     */
    DefaultViewHolder(View itemView, Activity activity, GridAdapter.OnItemClickListener listener) {
        super(itemView);
        this.activity = activity;
        this.itemClickListener = listener;
        image = (ImageView) itemView.findViewById(R.id.image);
        background = (ImageView) itemView.findViewById(R.id.background);
        gifImage = (GifImageView) itemView.findViewById(R.id.image_gif);
        title = (TextView) itemView.findViewById(R.id.title);
        typeImage = (ImageView) itemView.findViewById(R.id.vTypeImage);
        playIcon = itemView.findViewById(R.id.play);
        emojisView = itemView.findViewById(R.id.view_emojis);
        emojisLayout = (LinearLayout) itemView.findViewById(R.id.emojies_inner_layout);
        paddingView = itemView.findViewById(R.id.padding);
        warningView = (ViewGroup) itemView.findViewById(R.id.warning_video);
        playerView = (GridVideoPlayerView) itemView.findViewById(R.id.player_view);
        dateView = (TextView) itemView.findViewById(R.id.item_date);
        dividerLine = itemView.findViewById(R.id.divider_line);
        closeIcon= itemView.findViewById(R.id.closeIconImageView);
    }

    @SuppressWarnings("CheckResult")
    @Override
    public void bind(final GridCell cell, int position) {

        // Position 0 hides the divider; every other position shows it.
        dividerLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        final boolean isVideo = LViSBridge.isVideoElement(cell.getElement());
        final boolean isArticle = LViSBridge.isArticleElement(cell.getElement());
        final boolean isGallery = LViSBridge.isGalleryElement(cell.getElement());

        final boolean isQuiz = LViSBridge.isQuizElement(cell.getElement());
        // These interactive kinds take the first branch below, before the article, gallery and
        // video checks, so an element that matches several checks is treated as reactable.
        final boolean isReactable = isQuiz || LViSBridge.isRater2Element(cell.getElement())
                || LViSBridge.isRaterElement(cell.getElement()) || LViSBridge.isSwiperElement(cell.getElement())
                || LViSBridge.isPredictionElement(cell.getElement()) || LViSBridge.isSwingometerElement(cell.getElement())
                || LViSBridge.isRankingPollElement(cell.getElement()) ||LViSBridge.isAuditionGameElement(cell.getElement())
                || LViSBridge.isPollElement(cell.getElement()) || LViSBridge.isMultiQuestionQuiz(cell.getElement());
        final boolean adVertorial = LViSBridge.Parser.getDataAdvertorial(cell.getElement());
        // A value of -1 means the element has no reaction set, and this hides the reaction strip
        // below.
        final int reactionsSet = LViSBridge.Parser.getReactionsSet(cell.getElement());
        // Hero cells are square (ratio 1) and all others use 9/16 = 0.5625. The same ratio goes to
        // the still image and the video surface, so the player covers the same area as the image.
        final float aspectRatio = cell.getType() == GridCell.Type.Hero ? 1f : 9f / 16f;
        ((SimpleAspectRatioImageView) image).setAspectRatio(aspectRatio);
        playerView.getVideoSurfaceView().setAspectRatio(aspectRatio);
        // Clears visibility left over from a previous bind; only bindVideo turns the player or
        // play icon back on, and only for videos.
        playerView.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        image.setImageResource(R.drawable.cell_no_image);
        gifImage.setVisibility(View.GONE);
        dateView.setGravity(Gravity.END);
        dateView.setText(DateTimeTools.getFormattedDate(cell.getElement().getPublishedAt()));
        image.setImageResource(R.drawable.cell_no_image);
        // Example: an advertorial is hidden whatever its set; a non-advertorial with set 2 is
        // shown; set -1 is hidden. paddingView always takes the opposite state.
        boolean isVisible = adVertorial ? false : reactionsSet != -1;
        emojisView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        paddingView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        warningView.setVisibility(View.GONE);
        updateStoppedBadge(cell);
        // Reaction results are fetched by event and element and drawn only while the strip is
        // visible.
        if (emojisView.getVisibility() == View.VISIBLE) {
            JSONObject reactionResults = ContentTracker.getReactionsResults(cell.getEvent(), cell.getElement());
            ReactionsHelper.renderReactions(activity, emojisLayout, reactionResults, cell, false);
        }
        // Hero cells get fresh params that stretch the player over the whole parent. Other cells
        // keep their current params and pin the player to the parent top.
        if (cell.getType() == GridCell.Type.Hero) {
            playerView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            playerView.setLayoutParams(params);
        }
        // Reactable elements use the question image and the question titles instead of the title
        // image and data titles.
        if (isReactable) {
            String url = LViSBridge.Parser.getQuestionImageUrl(cell.getElement());
            loadImage(activity, image, gifImage, url);
            setTitle(title,
                    LViSBridge.Parser.getQuestionShortTitle(cell.getElement()),
                    LViSBridge.Parser.getQuestionImageText(cell.getElement()));
            background.setImageResource(R.drawable.asset_view_grid_bg);

            // Trivia is the default label. The chain overrides it for swingometer, swiper,
            // multi-question quiz and poll, testing in that order, so the first match wins.
            // Elements that match none of these keep trivia.
            int resType = R.drawable.label_trivia;
            if (LViSBridge.isSwingometerElement(cell.getElement())){
                resType = R.drawable.label_swingometer;
            } else if (LViSBridge.isSwiperElement(cell.getElement())) {
                resType = R.drawable.label_swipe_poll;
            } else if(LViSBridge.isMultiQuestionQuiz(cell.getElement())){
                resType=R.drawable.label_quiz;
            } else if(LViSBridge.isRankingPollElement(cell.getElement())
                    || LViSBridge.isQuizElement(cell.getElement())){
                resType=R.drawable.label_trivia;
            } else if(LViSBridge.isPollElement(cell.getElement())){
                resType=R.drawable.label_poll;
            }
            typeImage.setImageResource(resType);
            // Each click calls cell.view() before passing the cell to the adapter's item listener;
            // the article and gallery branches do the same.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cell.view();
                    itemClickListener.onElementClick(cell);
                }
            });
        } else if (isArticle) {
            String url = LViSBridge.Parser.getDataTitleImage(cell.getElement());
            loadImage(activity, image, gifImage, url);
            setTitle(title,
                    LViSBridge.Parser.getShortTitle(cell.getElement()),
                    LViSBridge.Parser.getDataTitleText(cell.getElement()));
            // Articles get the second background drawable; galleries reuse the reactable
            // background.
            background.setImageResource(R.drawable.asset_view_grid_bg_2);
            typeImage.setImageResource(R.drawable.label_article);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cell.view();
                    itemClickListener.onElementClick(cell);
                }
            });
        } else if (isGallery) {
            String url = LViSBridge.Parser.getDataTitleImage(cell.getElement());
            loadImage(activity, image, gifImage, url);
            setTitle(title,
                    LViSBridge.Parser.getShortTitle(cell.getElement()),
                    LViSBridge.Parser.getDataTitleText(cell.getElement()));
            background.setImageResource(R.drawable.asset_view_grid_bg);
            typeImage.setImageResource(R.drawable.label_gallery);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cell.view();
                    itemClickListener.onElementClick(cell);
                }
            });
        } else if (isVideo) {
            // Videos have their own binder because they also set up the player, tags and tracking.
            bindVideo(cell);
        }
    }



    /**
     * Hides the badge first, then shows it if the element is a RegularPoll, Quiz, SwingPoll or
     * Prediction in its stopped state. Every other element type ends with the badge hidden.
     */
    private void updateStoppedBadge(GridCell cell) {
        closeIcon.setVisibility(View.INVISIBLE);
        Element element = cell.getElement();

        if (element instanceof RegularPoll) {
            if (((RegularPoll) element).getState().equals(RegularPoll.State.Stopped)) {
                closeIcon.setVisibility(View.VISIBLE);
            }
        }
        if (element instanceof Quiz) {
            Quiz quiz = (Quiz) element;
            if (quiz.getState().equals(Quiz.State.Stopped)) {
                closeIcon.setVisibility(View.VISIBLE);
            }
        }
        if (element instanceof SwingPoll) {
            if (((SwingPoll) element).getState().equals(Diametric.State.Stopped)) {
                closeIcon.setVisibility(View.VISIBLE);
            }
        }
        if (element instanceof Prediction) {
            if (((Prediction) element).getState().equals(Quiz.State.Stopped)) {
                closeIcon.setVisibility(View.VISIBLE);
            }
        }
        if (element instanceof Prediction) {
            if (((Prediction) element).getState().equals(Quiz.State.Stopped)) {
                closeIcon.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Relies on bind having already hidden the player, play icon and warning. Only one of the two
     * paths below turns parts of them back on.
     */
    @SuppressWarnings("CheckResult")
    private void bindVideo(final GridCell cell) {
        boolean is360 = LViSBridge.Parser.getDataVideo360(cell.getElement());
        boolean autoplay = LViSBridge.Parser.getVideoAutoplay(cell.getElement());
        boolean noAdSRC = LViSBridge.Parser.getDataVideoNoads(cell.getElement());
        // The URL is final so the autoplay path can hand it to the player as a tag.
        final String videoSRC = LViSBridge.Parser.getDataVideoUrl(cell.getElement());

        String url = LViSBridge.Parser.getDataTitleImage(cell.getElement());
        loadImage(activity, image, gifImage, url);
        setTitle(title,
                LViSBridge.Parser.getShortTitle(cell.getElement()),
                LViSBridge.Parser.getDataTitleText(cell.getElement()));
        background.setImageResource(R.drawable.asset_view_grid_bg_3);
        typeImage.setImageResource(R.drawable.label_video);
        // The listener is replaced on every bind, and it reads the item's tag only when clicked,
        // so it sees the values from the latest bind of this holder.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cell.view();
                itemClickListener.onElementClick(cell);
                // The tag holds the autoplay flag and the card title, as set further down in
                // bindVideo; a null tag skips all tracking.
                Pair<Boolean, String> pair = (Pair<Boolean, String>) v.getTag();
                if (pair != null) {
                    // Autoplay cards log VIEW and then CLICK under the autoplay category; other
                    // cards log only CLICK under the video category. A 50 ms sleep runs before
                    // each CLICK event, and an interrupt is ignored so the event is still sent.
                    if (pair.first) {
                        RMApplication.globalTracker.trackEvent(GATracker.Category.AUTOPLAY_VIDEO, GATracker.Action.VIEW, pair.second);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                        }
                        RMApplication.globalTracker.trackEvent(GATracker.Category.AUTOPLAY_VIDEO, GATracker.Action.CLICK, pair.second);
                    } else {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                        }
                        RMApplication.globalTracker.trackEvent(GATracker.Category.VIDEO, GATracker.Action.CLICK, pair.second);
                    }
                }
            }
        });
        // Autoplay requires a non-360 video that has the no-ads flag and is marked autoplay.
        // Example: 360 false, no-ads true, autoplay true gives true; any 360 video gives false.
        boolean autoPlay = !is360 && noAdSRC && autoplay;
        // Reads the title from the view that setTitle filled above, so this must run after
        // setTitle.
        Pair<Boolean, String> pair = new Pair<>(autoPlay, title.getText().toString());
        itemView.setTag(pair);
        if (autoPlay) {
            playerView.setVideoTitle(title.getText().toString());
            // The video URL travels as the player's tag; this class sets it but never reads it
            // back.
            playerView.setTag(videoSRC);
            playerView.setShutterView(image);
            playerView.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            warningView.setVisibility(View.GONE);
        } else {
            // For non-autoplay cards the play icon appears, and the warning box appears only when
            // the element has non-empty warning text.
            playIcon.setVisibility(View.VISIBLE);
            String warningText = LViSBridge.Parser.getVideoWarningTitle(cell.getElement());
            if (!TextUtils.isEmpty(warningText)) {
                ((TextView) warningView.findViewById(R.id.label2)).setText(warningText);
                warningView.setVisibility(View.VISIBLE);
            }
            else {
                warningView.setVisibility(View.GONE);
            }
        }
        // The player listener is set on every bind. Its callbacks use the title the player
        // reports, not the one in this holder's tag.
        playerView.setVideoListener(new GridVideoPlayerView.VideoListener() {
            @Override
            public void onToggleMute(String title, boolean isMuted) {
                RMApplication.globalTracker.trackEvent(
                        GATracker.Category.AUTOPLAY_VIDEO,
                        isMuted ? GATracker.Action.MUTE : GATracker.Action.UNMUTE,
                        title);
            }

            @Override
            public void onVideoStop(String title, long videoTimeSec, float videoPercent) {
                // Every stop logs a PLAY event with the seconds watched, then at most one progress
                // bucket.
                RMApplication.globalTracker.trackEvent(
                        GATracker.Category.AUTOPLAY_VIDEO,
                        GATracker.Action.PLAY,
                        title,
                        videoTimeSec);
                // Bucket limits include their upper bound: 10 maps to 25%, exactly 25 maps to 25%,
                // 60 maps to 75%, and 80 maps to 100%. Zero or a negative value sends no bucket.
                String action = null;
                if (videoPercent > 0 && videoPercent <= 25) {
                    action = GATracker.Action.VIDEO_25_PERCENT;
                } else if (videoPercent > 25 && videoPercent <= 50) {
                    action = GATracker.Action.VIDEO_50_PERCENT;
                } else if (videoPercent > 50 && videoPercent <= 75) {
                    action = GATracker.Action.VIDEO_75_PERCENT;
                } else if (videoPercent > 75) {
                    action = GATracker.Action.VIDEO_100_PERCENT;
                }
                if (action != null) {
                    RMApplication.globalTracker.trackEvent(
                            GATracker.Category.AUTOPLAY_VIDEO,
                            action,
                            title);
                }
            }
        });
        // An impression is logged on every bind, so a video that scrolls back into view is counted
        // again.
        if (autoPlay) {
            RMApplication.globalTracker.trackEvent(GATracker.Category.AUTOPLAY_VIDEO,
                    GATracker.Action.IMPRESSION, title.getText().toString());
        } else {
            RMApplication.globalTracker.trackEvent(GATracker.Category.VIDEO,
                    GATracker.Action.IMPRESSION, title.getText().toString());
        }
    }

}
