/*
 * Hosts a full-screen Brightcove player that fetches one video from the catalog and plays it with
 * Google IMA pre-roll and post-roll ads. onCreate reads the intent extras and registers the
 * playback and ad listeners on the video view's event emitter, then asks the catalog for the video
 * by reference or by ID. When the video arrives, ad cue points are emitted and heartbeat tracking
 * starts. The adFailed flag moves ad requests from the pre-roll to the post-roll tag, and an ad
 * that completes or fails after the main video ends the activity. A shared-preferences flag marks
 * whether playback has ended, and a connectivity listener handles network loss.
 */
package co.evrato.mercury.videoplayer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import co.evrato.itv.videoplayer.R;
import co.evrato.mercury.videoplayer.vast.util.HeartbeatManager;

import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.mediacontroller.BrightcoveSeekBar;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Video;
import com.brightcove.player.model.VideoFields;
import com.brightcove.player.network.ConnectivityMonitor;
import com.brightcove.player.util.StringUtil;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrightcoveIMAActivity extends HeartbeatManager.HeartbeatManagerInterface {

    /**
     * Intent extra keys a caller uses to start this activity; the account and policy IDs, plus
     * either the reference or the video ID, are what the catalog lookup needs.
     */
    public static final String EXTRA_BRIGHTCOVE_ACCOUNT_ID = "extra_brightcove_account_id";
    public static final String EXTRA_BRIGHTCOVE_POLICY_ID = "extra_brightcove_policy_id";
    public static final String EXTRA_BRIGHTCOVE_VIDEO_ID = "extra_brightcove_video_id";
    public static final String EXTRA_BRIGHTCOVE_REFERENCE_ID = "extra_brightcove_video_reference";
    public static final String EXTRA_BRIGHTCOVE_ADS_PRE = "extra_brightcove_ads_pre";
    public static final String EXTRA_BRIGHTCOVE_ADS_POST = "extra_brightcove_ads_post";
    public static final String EXTRA_BRIGHTCOVE_APP_VERSION = "extra_brightcove_app_version";
    public static final String EXTRA_BRIGHTCOVE_PLAY_ICON = "extra_brightcove_play_icon";
    public static final String EXTRA_BRIGHTCOVE_PAUSE_ICON = "extra_brightcove_pause_icon";
    public static final String EXTRA_BRIGHTCOVE_BRAND_PLATFORM_ID = "extra_brightcove_brand_platform_id";
    public static final String EXTRA_BRIGHTCOVE_DEVICE_ID = "extra_brightcove_deviceId";
    /**
     * Placeholders that buildAdTagUrl replaces in the ad tag URLs; a tag may also write them in
     * brackets, such as [TIMESTAMP].
     */
    public static final String APP_STORE_URL = "%%APP_ID%%";
    public static final String CORRELATOR = "%%CORRELATOR%%";
    public static final String PLATFORM = "%%PLATFORM%%";
    public static final String TIMESTAMP = "%%TIMESTAMP%%";
    public static final String TYPE = "%%TYPE%%";
    /**
     * Preferences file and key under which saveVideoEndedFlag stores whether playback has ended.
     */
    public static final String VIDEO_SH = "VIDEO_SH";
    public static final String VIDEO_IS_ENDED_KEY = "VIDEO_IS_ENDED_KEY";
    private final String logTag = BrightcoveIMAActivity.class.getSimpleName();
    private String accountId;
    private String policyId;
    private String videoId;
    private String videoReference;
    private String adsPreUrl;
    private String adsPostUrl;
    private String appPackageName;
    private String appVersion;

    private String deviceId;

    @Nullable
    private String brandPlatformId;

    private double videoDurationSeconds;
    /**
     * Drawable IDs for the play/pause control; -1 when the caller passed no icon extra.
     */
    private int playIconResId = -1;
    private int pauseIconResId = -1;
    @Nullable
    private ImageView playPauseImage;

    // View
    private FrameLayout progressBarContainer;
    private ProgressBar disconnectProgressBar;

    // Control
    private HeartbeatManager heartbeatManager = new HeartbeatManager();
    /**
     * Set on the "completed" event, so getCurrentPlayback then reports the full duration instead
     * of the player position.
     */
    private boolean playbackComplete;
    /**
     * True only when the catalog video's "economics" property is AD_SUPPORTED; without it
     * emitCuePoints adds no ad cue points.
     */
    private boolean adSupported;
    private boolean disconnectHandled;
    /**
     * False until the first ad completes or fails, then true for the rest of the session; it picks
     * the post-roll tag in buildAdTagUrl and the 1L/0L value passed to heartbeat ad tracking.
     */
    private boolean adFailed;
    private GoogleIMAComponent googleIMAComponent;
    private EventEmitter eventEmitter;

    @Override
    public Double getCurrentPlayback() {
        // Integer division gives whole seconds, so 12,345 ms reports 12.0; after completion it
        // reports videoDurationSeconds, which stays 0 if initHeartbeat skipped setup.
        return playbackComplete ? videoDurationSeconds : (double) (brightcoveVideoView.getCurrentPosition() / 1000);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same tracking exit as errors and the end of ads, so the ended flag
        // and session end are always recorded.
        finishWithTracking();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and video view are set before super.onCreate, so brightcoveVideoView is
        // already assigned when the superclass onCreate runs.
        setContentView(R.layout.activity_brightcove_ima);
        brightcoveVideoView = (BrightcoveExoPlayerVideoView) findViewById(R.id.brightcove_video_view);
        super.onCreate(savedInstanceState);

        progressBarContainer = (FrameLayout) findViewById(R.id.view_progress_bar);
        disconnectProgressBar = (ProgressBar) findViewById(R.id.disconnect_progress_bar);

        showProgressContainer();
        fullScreen();

        Intent intent = getIntent();
        accountId = intent.getStringExtra(EXTRA_BRIGHTCOVE_ACCOUNT_ID);
        policyId = intent.getStringExtra(EXTRA_BRIGHTCOVE_POLICY_ID);
        videoId = intent.getStringExtra(EXTRA_BRIGHTCOVE_VIDEO_ID);
        videoReference = intent.getStringExtra(EXTRA_BRIGHTCOVE_REFERENCE_ID);
        adsPreUrl = intent.getStringExtra(EXTRA_BRIGHTCOVE_ADS_PRE);
        adsPostUrl = intent.getStringExtra(EXTRA_BRIGHTCOVE_ADS_POST);
        appVersion = intent.getStringExtra(EXTRA_BRIGHTCOVE_APP_VERSION);
        playIconResId = intent.getIntExtra(EXTRA_BRIGHTCOVE_PLAY_ICON, -1);
        pauseIconResId = intent.getIntExtra(EXTRA_BRIGHTCOVE_PAUSE_ICON, -1);
        deviceId = intent.getStringExtra(EXTRA_BRIGHTCOVE_DEVICE_ID);
        brandPlatformId = intent.getStringExtra(EXTRA_BRIGHTCOVE_BRAND_PLATFORM_ID);

        appPackageName = getApplicationContext().getPackageName();

        // eventEmitter must be set before both register methods run, since every listener and the
        // IMA component are attached to it.
        eventEmitter = brightcoveVideoView.getEventEmitter();

        // Resets the shared ended flag to false for this session; finishWithTracking sets it back
        // to true.
        saveVideoEndedFlag(false);

        // Listeners are registered before the catalog request, so events fired once the fetched
        // video is added to the view are caught.
        registerPlaybackListeners();
        registerAdListeners();

        Map<String, Object> parameters = new HashMap<>();
        List<String> videoFields = new ArrayList<>(Arrays.asList(VideoFields.DEFAULT_FIELDS));

        // We don't need hlsUrl in the video fields
        videoFields.remove("HLSURL");
        parameters.put("video_fields", StringUtil.join(videoFields, ","));
        Catalog catalog = new Catalog(eventEmitter, accountId, policyId);

        // A non-empty reference ID takes priority; videoId is used only when the reference is null
        // or empty.
        if (!TextUtils.isEmpty(videoReference)) {
            catalog.findVideoByReferenceID(videoReference, parameters, new VideoListener() {
                @Override
                public void onVideo(Video video) {
                    brightcoveVideoView.add(video);
                    // String.valueOf turns a missing property into "null", so a video without
                    // "economics" counts as not ad-supported instead of throwing.
                    adSupported = String.valueOf(video.getProperties().get("economics")).contentEquals("AD_SUPPORTED");
                    initHeartbeat(video);
                    // Starts playback once the video is added, unless the player is already
                    // playing.
                    resumeIfPaused();
                }

                @Override
                public void onError(String s) {
                    Log.e(logTag, "catalog onError = " + s);
                    // Any catalog failure shows a toast and closes the activity.
                    showErrorAndFinish(s);
                }
            });
        } else {
            catalog.findVideoByID(videoId, parameters, new VideoListener() {
                @Override
                public void onVideo(Video video) {
                    brightcoveVideoView.add(video);
                    adSupported = String.valueOf(video.getProperties().get("economics")).contentEquals("AD_SUPPORTED");
                    initHeartbeat(video);
                    resumeIfPaused();
                }

                @Override
                public void onError(String s) {
                    Log.e(logTag, "catalog onError = " + s);
                    showErrorAndFinish(s);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses on every onPause, and onResume starts playback again.
        brightcoveVideoView.pause();

        // Make sure to remove the connectivity listener when no longer needed.
        // Note we only remove the listener here if the activity is finishing; onStop removes it too.
        if (isFinishing()) {
            // Removing the listener only when finishing keeps it registered across a plain
            // pause/resume, and onStart adds it again on each start.
            ConnectivityMonitor.getInstance(BrightcoveIMAActivity.this).removeListener(connectivityListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        brightcoveVideoView.start();
    }

    @Override
    public void onStart() {
        super.onStart();

        final ConnectivityMonitor connectivityMonitor =
                ConnectivityMonitor.getInstance(BrightcoveIMAActivity.this);

        // Make sure to add the listener for connectivity changes when starting or resuming.
        connectivityMonitor.addListener(connectivityListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        // onStart adds the listener again when the activity returns to the foreground.
        ConnectivityMonitor.getInstance(BrightcoveIMAActivity.this).removeListener(connectivityListener);
    }

    /**
     * Exit path shared by back, catalog errors and the end of ad handling: it marks the video
     * ended, sends heartbeat completion and session end, then closes.
     */
    private void finishWithTracking() {
        saveVideoEndedFlag(true);
        heartbeatManager.trackCompleteAndSessionEnd();
        finish();
    }

    /**
     * Called at most once, when adFailed first turns true or for a video without ads, so the
     * configurationChanged listener is registered only once.
     */
    private void attachMediaController(BaseVideoView videoView) {
        videoView.setMediaController(new BrightcoveMediaController(videoView, R.layout.my_media_controller));
        updatePlayPauseIcon();

        eventEmitter.on("configurationChanged", new EventListener() {
            @Override
            public void processEvent(Event event) {
                updatePlayPauseIcon();
            }
        });
    }

    private void updatePlayPauseIcon() {
        // Looks the icon view up again on each call, so after the controller is attached or the
        // configuration changes it points at the view in the current layout.
        playPauseImage = (ImageView) findViewById(R.id.imageViewPlayPause);
        setPlayPauseIcon(brightcoveVideoView.isPlaying());
    }

    private void setPlayPauseIcon(boolean play) {
        if (playPauseImage != null) {
            // While playing it shows the pause icon, otherwise the play icon.
            playPauseImage.setImageResource(play ? pauseIconResId : playIconResId);
        }
    }

    private void registerAdListeners() {

        // Emit the ad cue points once the video source is set.
        eventEmitter.on("didSetSource", new EventListener() {
            @Override
            public void processEvent(Event event) {
                emitCuePoints();
            }
        });

        final ImaSdkFactory imaSdkFactory = ImaSdkFactory.getInstance();

        eventEmitter.on("adStarted", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // The second argument is 1L once the first ad phase has ended and 0L before it.
                heartbeatManager.trackAdStart(event, adFailed ? 1L : 0L);
                hideProgressContainer();
                Log.v(logTag, event.getType());
            }
        });

        eventEmitter.on("didFailToPlayAd", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // First failure closes the pre-roll phase: it flips adFailed, shows the spinner
                // and attaches the controller so the main video can play; a failure after the main
                // video exits.
                if (!adFailed) {
                    adFailed = true;
                    showProgressContainer();
                    attachMediaController(brightcoveVideoView);
                } else if (playbackComplete) {
                    finishWithTracking();
                }
                Log.v(logTag, event.getType());
            }
        });

        eventEmitter.on("adCompleted", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // A completed ad moves the phases on just as a failure does: after the first ad
                // the next request uses the post-roll tag, and an ad completing after the main
                // video finishes the activity.
                heartbeatManager.trackAdComplete(event, adFailed ? 1L : 0L);
                if (!adFailed) {
                    adFailed = true;
                    showProgressContainer();
                    attachMediaController(brightcoveVideoView);
                } else if (playbackComplete) {
                    finishWithTracking();
                }
                Log.v(logTag, event.getType());
            }
        });

        // Answer the ads request with an IMA request for the pre-roll or post-roll ad tag.
        eventEmitter.on("adsRequestForVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // The media controller is removed while an ad plays and is only re-attached when
                // the first ad ends.
                brightcoveVideoView.setMediaController((BrightcoveMediaController) null);
                showProgressContainer();

                final AdDisplayContainer container = imaSdkFactory.createAdDisplayContainer();
                // googleIMAComponent is created at the end of registerAdListeners, before the
                // catalog request, so it is set by the time this event fires.
                container.setPlayer(googleIMAComponent.getVideoAdPlayer());
                container.setAdContainer(brightcoveVideoView);

                AdsRequest sdkAdsRequest = imaSdkFactory.createAdsRequest();

                // adFailed false requests the pre-roll tag, true the post-roll tag; a missing tag
                // yields an empty URL.
                sdkAdsRequest.setAdTagUrl(buildAdTagUrl(adFailed));
                sdkAdsRequest.setAdDisplayContainer(container);

                // Create a list containing the request and set the response.
                ArrayList<AdsRequest> requests = new ArrayList<>(1);
                requests.add(sdkAdsRequest);
                event.properties.put("adsRequests", requests);
                // Responding hands the single request back to the emitter with the request list in
                // the event properties.
                eventEmitter.respond(event);
            }
        });

        // Create the Google IMA component
        googleIMAComponent = new GoogleIMAComponent(brightcoveVideoView, eventEmitter);
    }

    private String buildAdTagUrl(boolean afterVideoEnded) {

        String urlAdRoll;
        // The TYPE placeholder becomes "big" when the isTablet resource is true and "small"
        // otherwise.
        String typeDevice = getResources().getBoolean(R.bool.isTablet) ? "big" : "small";

        if (afterVideoEnded) {
            if (adsPostUrl == null) {
                Log.d(logTag, "urlAdPostRoll missed");
                return "";
            }
            // Brackets become %% first, so a tag with "t=[TIMESTAMP]" turns into "t=%%TIMESTAMP%%"
            // and then "t=" plus the current millisecond time; every bracket in the URL is
            // converted, not just those around placeholders.
            urlAdRoll = adsPostUrl
                    .replaceAll("\\[", "%%")
                    .replaceAll("\\]", "%%")
                    .replaceAll(TIMESTAMP, String.valueOf(System.currentTimeMillis()))
                    .replace(CORRELATOR, String.valueOf(System.currentTimeMillis()))
                    .replace(APP_STORE_URL, appPackageName)
                    .replace(TYPE, typeDevice)
                    .replace(PLATFORM, "android");
            Log.d(logTag, "postroll = " + urlAdRoll);

        } else {
            if (adsPreUrl == null) {
                Log.d(logTag, "urlAdPreRoll missed");
                return "";
            }
            // Same substitution as for the post-roll tag, applied to the pre-roll URL.
            urlAdRoll = adsPreUrl
                    .replaceAll("\\[", "%%")
                    .replaceAll("\\]", "%%")
                    .replaceAll(TIMESTAMP, String.valueOf(System.currentTimeMillis()))
                    .replace(CORRELATOR, String.valueOf(System.currentTimeMillis()))
                    .replace(APP_STORE_URL, appPackageName)
                    .replace(TYPE, typeDevice)
                    .replace(PLATFORM, "android");
            Log.d(logTag, "preroll = " + urlAdRoll);

        }
        return urlAdRoll;
    }

    private void emitCuePoints() {
        // Videos that are not ad-supported get no cue points, so no ads are requested for them.
        if (!adSupported) {
            attachMediaController(brightcoveVideoView);
            return;
        }
        // Both cue points share one empty property map, and the same outer map is reused with its
        // "cue_point" entry replaced between the two emits.
        HashMap<String, Object> cuePointProperties = new HashMap<>();
        Map<String, Object> properties = new HashMap<>();

        // Add a cue point, before the start of the video
        properties.put("cue_point", new CuePoint(CuePoint.PositionType.BEFORE, CuePoint.CuePointType.AD, cuePointProperties));
        eventEmitter.emit("setCuePoint", properties);

        // Add a cue point, after the end of the video
        properties.put("cue_point", new CuePoint(CuePoint.PositionType.AFTER, CuePoint.CuePointType.AD, cuePointProperties));
        eventEmitter.emit("setCuePoint", properties);

    }

    /**
     * Restores the player controls and resumes playback when the network comes back,
     * and disables seeking when it is lost.
     */
    private final ConnectivityMonitor.Listener connectivityListener = new ConnectivityMonitor.Listener() {
        @Override
        public void onConnectivityChanged(boolean isConnected, @Nullable NetworkInfo activeNetworkInfo) {
            // On reconnect it undoes what the error listener did for a network failure: it hides
            // the disconnect spinner, shows the control, enables seeking and resumes playback.
            if (isConnected) {
                hideDisconnectProgress();
                showPlayPauseButton();
                enableSeekBar();
                // Interrupted due to network loss, resume upon reconnect
                resumeIfPaused();
            } else if (!disconnectHandled) {
                // On loss only seeking is disabled; pausing and hiding the control happen in the
                // error listener when a network read fails.
                disableSeekBar();
            }

        }
    };

    private void registerPlaybackListeners() {
        eventEmitter.on("setVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Video set or playback started both clear the loading spinner that onCreate and
                // the ad request showed.
                hideProgressContainer();
            }
        });

        eventEmitter.on("play", new EventListener() {
            @Override
            public void processEvent(Event event) {
                hideProgressContainer();
                setPlayPauseIcon(true);
                heartbeatManager.trackPlay();
            }
        });
        eventEmitter.on("pause", new EventListener() {
            @Override
            public void processEvent(Event event) {
                setPlayPauseIcon(false);
                heartbeatManager.trackPause();
            }
        });
        eventEmitter.on("completed", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Shows the spinner after the main video while the post-roll is fetched, and
                // freezes the reported position at the full duration.
                playbackComplete = true;
                showProgressContainer();
                if (!adSupported) {
                    finishWithTracking();
                }
            }
        });

        eventEmitter.on("error", new EventListener() {
            @Override
            public void processEvent(Event e) {
                Map<String, Object> properties = e.getProperties();
                // Errors without properties carry no error object and are ignored.
                if (properties.isEmpty()) {
                    return;
                }

                Object errorType = properties.get("error");
                // Only HTTP data source failures are treated as network loss; other error types
                // leave the UI unchanged.
                if (errorType instanceof HttpDataSource.HttpDataSourceException) {
                    showDisconnectProgress();
                    pauseIfPlaying();
                    hidePlayPauseButton();
                    disableSeekBar();
                }
            }
        });
    }

    private void initHeartbeat(Video video) {
        // Heartbeat tracking is set up only when both the device ID and the brand platform ID are
        // non-empty; otherwise videoDurationSeconds stays 0.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(brandPlatformId)) {
            return;
        }
        // The cast comes before the division, so 90,500 ms gives 90.5 seconds.
        videoDurationSeconds = (double) video.getDuration() / 1000;
        heartbeatManager.initMediaHearbeat(this, appVersion, videoDurationSeconds, video.getName(), video.getId(), deviceId, brandPlatformId);
    }

    private void pauseIfPlaying() {
        // The isPlaying checks make pause and start no-ops when the player is already in the
        // target state.
        if (brightcoveVideoView.isPlaying()) {
            brightcoveVideoView.pause();
        }
    }

    private void resumeIfPaused() {
        if (!brightcoveVideoView.isPlaying()) {
            brightcoveVideoView.start();
        }
    }

    private void hideProgressContainer() {
        progressBarContainer.setVisibility(View.GONE);
    }

    private void showProgressContainer() {
        progressBarContainer.setVisibility(View.VISIBLE);
    }

    private void showDisconnectProgress() {
        disconnectProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideDisconnectProgress() {
        disconnectProgressBar.setVisibility(View.GONE);
    }

    private void hidePlayPauseButton() {
        // The control may be missing from the current layout, so each of these view helpers does
        // nothing when the lookup returns null.
        View playPause = findViewById(R.id.imageViewPlayPause);
        if (playPause != null) {
            playPause.setVisibility(View.GONE);
        }
    }

    private void showPlayPauseButton() {
        View playPause = findViewById(R.id.imageViewPlayPause);
        if (playPause != null) {
            playPause.setVisibility(View.VISIBLE);
        }
    }

    private void enableSeekBar() {
        SeekBar seekBar = (BrightcoveSeekBar) findViewById(R.id.seek_bar);
        if (seekBar != null) {
            seekBar.setEnabled(true);
        }
    }

    private void disableSeekBar() {
        SeekBar seekBar = (BrightcoveSeekBar) findViewById(R.id.seek_bar);
        if (seekBar != null) {
            seekBar.setEnabled(false);
        }
    }

    private void saveVideoEndedFlag(boolean ended) {
        SharedPreferences.Editor editor = getSharedPreferences(VIDEO_SH, MODE_PRIVATE).edit();
        editor.putBoolean(VIDEO_IS_ENDED_KEY, ended);
        // apply writes the flag in the background without blocking the UI thread.
        editor.apply();
    }

    private void showErrorAndFinish(String s) {
        String errorTitle = getString(R.string.text_unknown_error);
        String message = getString(R.string.text_no_data_was_found_error);
        // Shows the specific no-data message when the catalog error text contains it, otherwise
        // the generic error; the ended flag is still set when finishing.
        Toast.makeText(this, s.contains(message) ? message : errorTitle, Toast.LENGTH_LONG).show();
        finishWithTracking();
    }

}
