/*
 * Plays the slots of a VideoPlayerSource in VideoType order, using an ExoPlayer view for ads and
 * flat content and a VR view for 360 content. readSource picks the first slot and starts it. Every
 * end of playback, whether from ExoPlayer or from the VR view's completion, goes through
 * onPlayerStateChanged, which reports points, fires the ad's complete event and then moves to the
 * next slot or finishes. Ad slots fetch and parse VAST on a worker thread and post the result back
 * through mainHandler, after which a Timer fires start and quartile events from playback progress.
 * vastModel holds the current ad's model and feeds every tracking, error, overlay and
 * click-through call.
 */
package co.evrato.mercury.videoplayer.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.evrato.itv.videoplayer.R;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.videoplayer.vast.model.TRACKING_EVENTS_TYPE;
import co.evrato.mercury.videoplayer.vast.model.VASTModel;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;

import java.net.CookieHandler;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reusable activity playing the video types of VideoType one after another.
 * Content can be a regular, HLS or 360 video.
 * For ads, VAST impressions, tracking events, errors, click through and overlay text are handled.
 */
public class VideoPlayerActivity extends Activity implements ExoPlayer.EventListener {

    private static final String logTag = "VideoPlayerActivity";

    /**
     * Intent extra key for the VideoPlayerSource to play
     */
    public static final String KEY_VIDEO_PLAYER_SOURCE = "KEY_VIDEO_PLAYER_SOURCE";

    /**
     * Intent extra key for the points passed to the receiver
     */
    public static final String KEY_VIDEO_POINTS = "KEY_VIDEO_POINTS";

    /**
     * Intent extra key for the ResultReceiver that gets the points
     */
    public static final String KEY_POINTS_RECEIVER = "KEY_POINTS_RECEIVER";

    /**
     * Shared by all instances; onCreate installs it as the process-wide default CookieHandler, so
     * requests made through java.net connections share cookies, accepted only from the server that
     * set them.
     */
    private static final java.net.CookieManager cookieManager;

    static {
        cookieManager = new java.net.CookieManager();
        cookieManager.setCookiePolicy(java.net.CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Created on the thread that constructs the activity, the main thread, so the runnables it
     * runs may touch views.
     */
    private Handler mainHandler = new Handler();

    private VideoPlayerSource source;
    private VASTModel vastModel;

    private SimpleExoPlayer player;
    private SimpleExoPlayerView playerView;

    private VrVideoView vrView;
    /**
     * Used for VR only: true means the next togglePlayPause plays, false means it pauses.
     */
    private boolean playRequested = true;

    private Timer progressTimer;

    private FrameLayout container;
    /**
     * Starts at the first enum value, PreRollAd; readSource may move it to Content.
     */
    private VideoType currentType = VideoType.values()[0];

    /**
     * Parsed models cached per ad slot, so a slot that is prepared again reuses its model instead
     * of fetching.
     */
    private Map<VideoType, VASTModel> vastModels = new HashMap<>();
    /**
     * True from the first STATE_READY until STATE_ENDED, so the overlay is set up once per item
     * and not again on a READY that follows buffering.
     */
    private boolean playing;

    private TextView overlayView;
    private ProgressBar vrProgress;
    /**
     * Count of progress events fired for the current ad, from 0 up to 4; reset when an item ends.
     */
    private int quartileIndex = 0;

    /**
     * Whether the PreRollAd slot has a url. It is computed once in readSource and decides both
     * where points are sent and whether playback goes on past the current slot.
     */
    private boolean hasCurrentUrl;
    /**
     * Keeps points from being sent more than once per activity.
     */
    private boolean pointsSent = false;


    /**
     * Listener for events of the 360 video view.
     */
    private class VrEventListener extends VrVideoEventListener {
        @Override
        public void onLoadSuccess() {
            // Hides the spinner that updateVisibleView shows for 360 playback.
            vrProgress.setVisibility(View.GONE);
        }

        @Override
        public void onLoadError(String errorMessage) {
            Toast.makeText(VideoPlayerActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            releasePlayer();
        }

        @Override
        public void onCompletion() {
            onPlayerStateChanged(true, ExoPlayer.STATE_ENDED);
        }

        @Override
        public void onClick() {
            togglePlayPause();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the shared manager once per process; later activities find it already set.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        setContentView(R.layout.player_activity);

        // The views must exist before readSource, which adds one of them to the container and
        // starts playback.
        initViews();
        readSource();
    }

    private void initViews() {
        container = ((FrameLayout) findViewById(R.id.video_container));
        playerView = new SimpleExoPlayerView(this);
        playerView.setUseController(true);
        playerView.requestFocus();

        vrView = new VrVideoView(this);
        vrView.setFullscreenButtonEnabled(false);
        vrView.setInfoButtonEnabled(false);
        vrView.setTransitionViewEnabled(false);
        vrView.setEventListener(new VrEventListener());

        vrProgress = ((ProgressBar) findViewById(R.id.vr_video_progress));

        overlayView = ((TextView) findViewById(R.id.overlay));
        overlayView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleClickThrough();
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });

    }


    /**
     * The intent must carry KEY_VIDEO_PLAYER_SOURCE, because extras and source are used without
     * null checks.
     */
    private void readSource() {
        Bundle extras = getIntent().getExtras();
        source = ((VideoPlayerSource) extras.get(KEY_VIDEO_PLAYER_SOURCE));

        // Only the first slot's url is checked here; later slots are entered in order on each
        // STATE_ENDED.
        hasCurrentUrl = source.getVideoUrls().get(currentType) != null;
        if (!hasCurrentUrl) {
            // With no url in the first slot both pre-roll ads are skipped.
            currentType = VideoType.Content;
        }

        // Order matters: the player exists before updateVisibleView attaches a view and before
        // startPlayback prepares media.
        player = initPlayer();
        updateVisibleView();
        startPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For 360 content, rendering resumes and the toggle plays, because playRequested starts
        // true and onPause sets it back to true.
        if (isVrPlayback()) {
            vrView.resumeRendering();
            togglePlayPause();
        } else if (Util.SDK_INT <= 23) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isVrPlayback() && Util.SDK_INT > 23) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVrPlayback()) {
            vrView.pauseRendering();
            // Makes the toggle in onResume play rather than pause.
            playRequested = true;
        } else if (Util.SDK_INT <= 23) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isVrPlayback() && Util.SDK_INT > 23) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onBackPressed() {

        // Only ad slots report close, using the current vastModel.
        if (isAd()) {
            fireTrackingEvent(TRACKING_EVENTS_TYPE.close);
        }

        // releasePlayer already calls finish(), and super then handles back as usual.
        releasePlayer();
        super.onBackPressed();
    }

    /**
     * Shared end point for completion, errors and back: it stops the quartile timer before the
     * player that the timer polls is released, then releases both players and finishes the
     * activity.
     */
    private void releasePlayer() {
        cancelProgressTimer();

        player.release();
        vrView.pauseRendering();
        vrView.shutdown();

        finish();

    }

    /**
     * Sends the points from the intent, default 0, as the result code with no bundle; without a
     * receiver, pointsSent stays false, so a later end can try again.
     */
    private void sendPoints() {
        ResultReceiver resultReceiver = getIntent().getParcelableExtra(KEY_POINTS_RECEIVER);

        if (resultReceiver != null) {
            resultReceiver.send(getIntent().getIntExtra(KEY_VIDEO_POINTS, 0), null);
            pointsSent = true;
        }
    }


    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, final int playbackState) {

        // Only READY and ENDED are handled; all other states are ignored.
        switch (playbackState) {
            case ExoPlayer.STATE_READY:
                // showOverlay runs on the first READY of each item; a later READY after buffering
                // finds playing already true.
                if (!playing) {
                    showOverlay();
                }

                playing = true;
                break;
            case ExoPlayer.STATE_ENDED:
                playing = false;
                quartileIndex = 0;
                overlayView.setVisibility(View.GONE);

                // With a pre-roll url, points go at the end of the first ad slot to end, skipped
                // ads included, and a later Content end sends nothing. Without one, the slot
                // playing is Content, so points go when content ends.
                if (!pointsSent) {

                    if (hasCurrentUrl) {
                        if (isAd()) {
                            sendPoints();
                        }
                    } else {
                        sendPoints();
                    }
                }

                if (isAd()) {
                    fireTrackingEvent(TRACKING_EVENTS_TYPE.complete);
                }

                // Without a pre-roll url the activity finishes after Content, so PostSponsorAd and
                // PostRollAd never play; otherwise the next slot swaps the view if needed and
                // starts.
                if (hasCurrentUrl && currentType.hasNext()) {
                    currentType = currentType.next();
                    cancelProgressTimer();
                    updateVisibleView();
                    startPlayback();
                } else {
                    releasePlayer();
                }
                break;
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        // The error event goes out before releasePlayer finishes the activity.
        if (isAd()) {
            fireErrorEvent();
        }

        String errorMessage;
        try {
            // An error without a cause throws here and falls back to the generic message.
            errorMessage = error.getCause().getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "Unknown error";
        }
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        releasePlayer();

    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * Creates the player once and reuses it for every slot; playWhenReady is set so that each
     * later prepare starts playing without another call.
     */
    private SimpleExoPlayer initPlayer() {
        if (player == null) {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();

            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
            player.setPlayWhenReady(true);
            player.addListener(this);
        }

        return player;
    }

    /**
     * Chooses the source from the url path only, so a query string does not hide the extension:
     * "/live/index.m3u8?t=1" has the path "/live/index.m3u8" and becomes an HLS source, while any
     * other path goes to the extractor source.
     */
    private MediaSource buildMediaSource(String videoUrl) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, VideoPlayerActivity.class.getName()), bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        return Uri.parse(videoUrl).getPath().endsWith(".m3u8")
                ? new HlsMediaSource(Uri.parse(videoUrl), dataSourceFactory, null, null)
                : new ExtractorMediaSource(Uri.parse(videoUrl), dataSourceFactory, extractorsFactory, null, null);
    }

    /**
     * Uses the same .m3u8 path test as buildMediaSource and treats every 360 video as monoscopic.
     */
    private VrVideoView.Options buildVrOptions(String videoUrl) {
        int format = Uri.parse(videoUrl).getPath().endsWith(".m3u8")
                ? VrVideoView.Options.FORMAT_HLS
                : VrVideoView.Options.FORMAT_DEFAULT;

        VrVideoView.Options options = new VrVideoView.Options();
        options.inputFormat = format;
        options.inputType = VrVideoView.Options.TYPE_MONO;
        return options;
    }

    private void startPlayback() {
        // Content loads directly; every other slot is an ad that goes through VAST.
        if (isContent()) {
            loadContent();
        } else {
            playAd();
        }
    }

    private boolean isVrPlayback()
    {
        // The VR view is used only for Content of a 360 source; ads always use ExoPlayer.
        return isContent() && source.isVideo360();
    }

    /**
     * Swaps the container's child only when the container is empty or holds the wrong kind of
     * view. For example, a PreRollAd in ExoPlayer followed by 360 Content gives hasExo and
     * isVrPlayback both true, so the VR view replaces it, while going from an ad to flat content
     * keeps the same view.
     */
    private void updateVisibleView() {
        boolean isVrPlayback = isVrPlayback();
        boolean hasExo = container.getChildAt(0) instanceof SimpleExoPlayerView;
        boolean hasVr = container.getChildAt(0) instanceof VrVideoView;
        boolean shouldRemoveCurrent = hasExo && isVrPlayback || hasVr && !isVrPlayback;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (container.getChildCount() == 0 || shouldRemoveCurrent) {
            container.removeAllViews();
            container.addView(isVrPlayback ? vrView : playerView, params);
            // The spinner stays until the VR view reports onLoadSuccess.
            vrProgress.setVisibility(isVrPlayback ? View.VISIBLE : View.GONE);
        }
    }

    private void loadContent() {
        // Any exception while loading, such as one from a null Content url, shows its message and
        // finishes the activity.
        try {
            String videoUrl = source.getVideoUrls().get(VideoType.Content);
            if (source.isVideo360()) {

                vrView.loadVideo(Uri.parse(videoUrl), buildVrOptions(videoUrl));

            } else {
                player = initPlayer();
                playerView.setPlayer(player);
                player.prepare(buildMediaSource(videoUrl));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            releasePlayer();
        }
    }

    private void playAd() {
        player = initPlayer();
        playerView.setPlayer(player);

        // With a cached model, the picked media is prepared and quartile tracking restarts,
        // without firing impressions or the fullscreen event again.
        if (vastModels.get(currentType) != null) {
            vastModel = vastModels.get(currentType);
            player.prepare(buildMediaSource(vastModel.getPickedMediaFileURL()));
            startProgressTimer();
        } else {
            // The VAST url comes from the current slot with the random placeholder filled in; the
            // observer runs on VastTools' worker thread and posts its handling to the main thread.
            VastTools.parseVast(this, VastTools.correctVastUrl(source.getVideoUrls().get(currentType)), new Observer() {

                @Override
                public void update(Observable observable, final Object data) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Set before anything fires, so impressions and tracking use this
                                // ad's model; a null result makes each fire method return at once.
                                vastModel = (VASTModel) data;
                                fireImpressions();
                                // A null model is cached too.
                                vastModels.put(currentType, vastModel);

                                // isSkipVast catches a null model and returns false, so the null
                                // check still sends null to the ENDED path, which moves on to the
                                // next slot the same way a finished ad does.
                                if (VastTools.isSkipVast(vastModel) || vastModel == null) {
                                    onPlayerStateChanged(true, ExoPlayer.STATE_ENDED);
                                } else {
                                    player.prepare(buildMediaSource(vastModel.getPickedMediaFileURL()));
                                    startProgressTimer();
                                    fireTrackingEvent(TRACKING_EVENTS_TYPE.fullscreen);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(VideoPlayerActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                releasePlayer();
                            }
                        }
                    });

                }
            });
        }
    }

    private boolean isContent() {
        return currentType == VideoType.Content;
    }

    private boolean isAd() {
        return !isContent();
    }

    /**
     * Runs on the main thread: it hides the ExoPlayer controller during ads and shows the overlay
     * only for an ad whose Android Extension has a Prompt.
     */
    private void showOverlay() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isContent = isContent();
                playerView.setUseController(isContent);

                boolean isAd = isAd();
                // getOverlayText returns null for a null model, which isEmpty treats as no text.
                String text = VastTools.getOverlayText(vastModel);

                if (isAd && !TextUtils.isEmpty(text)) {
                    overlayView.setVisibility(View.VISIBLE);
                    overlayView.setText(text);
                } else {
                    overlayView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Plays or pauses the VR view according to the flag, then flips the flag so the next call does
     * the opposite.
     */
    private void togglePlayPause() {
        if (playRequested) {
            vrView.playVideo();
        } else {
            vrView.pauseVideo();
        }
        playRequested = !playRequested;
    }


    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

    }

    /**
     * Polls every 250 ms from time 0 on a Timer thread. Each tick fires at most one event, so a
     * jump past several quartiles catches up one event per tick.
     */
    private void startProgressTimer() {
        cancelProgressTimer();

        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                long progress;
                try {
                    long position = player.getCurrentPosition();
                    // A position of 0 means playback has not moved yet; skipping it holds back
                    // start until the ad really plays.
                    if (position == 0) {
                        return;
                    }

                    // Percent of the ad played: 7600 ms of 30000 ms gives 760000 / 30000 = 25,
                    // which meets the threshold for quartileIndex 1 (firstQuartile).
                    progress = 100 * position / player.getDuration();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure, such as a zero duration dividing by zero, cancels this task and
                    // stops tracking for the ad.
                    cancel();
                    return;
                }

                // The thresholds are 0, 25, 50 and 75 for start, firstQuartile, midpoint and
                // thirdQuartile.
                if (progress >= 25 * quartileIndex) {
                    if (quartileIndex == 0) {
                        fireTrackingEvent(TRACKING_EVENTS_TYPE.start);
                    } else if (quartileIndex == 1) {
                        fireTrackingEvent(TRACKING_EVENTS_TYPE.firstQuartile);
                    } else if (quartileIndex == 2) {
                        fireTrackingEvent(TRACKING_EVENTS_TYPE.midpoint);
                    } else if (quartileIndex == 3) {
                        fireTrackingEvent(TRACKING_EVENTS_TYPE.thirdQuartile);
                        // The timer stops after thirdQuartile; complete is fired from the
                        // STATE_ENDED branch instead.
                        cancelProgressTimer();
                    }

                    quartileIndex++;
                }

            }
        }, 0, 250);
    }

    /**
     * Looks up this event's url list in the model; a type with no urls gives null, which fireUrls
     * ignores.
     */
    private void fireTrackingEvent(TRACKING_EVENTS_TYPE eventType) {
        if (vastModel == null) {
            return;
        }

        MLog.d(logTag, "processEvent eventName=" + eventType.name());

        VastTools.fireUrls(vastModel.getTrackingUrls().get(eventType));
    }


    private void fireImpressions() {
        if (vastModel == null) {
            return;
        }
        MLog.d(logTag, "processImpressions");
        VastTools.fireUrls(vastModel.getImpressions());
    }

    private void fireErrorEvent() {
        if (vastModel == null) {
            return;
        }

        MLog.d(logTag, "processErrorEvent");
        VastTools.fireUrls(vastModel.getErrorUrl());
    }


    /**
     * Runs for each touch event the overlay receives: it sends the click-tracking urls, then
     * passes the click-through url to UrlTools.openUrlExternally.
     */
    private void handleClickThrough() {
        if (vastModel == null) {
            return;
        }

        MLog.d(logTag, "processClickThroughEvent");

        String clickThrough = vastModel.getVideoClicks().getClickThrough();

        VastTools.fireUrls(vastModel.getVideoClicks().getClickTracking());
        UrlTools.openUrlExternally(this, clickThrough);
    }

}
