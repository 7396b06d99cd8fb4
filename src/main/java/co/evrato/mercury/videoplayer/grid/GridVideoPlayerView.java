/*
 * A FrameLayout cell that shows a shared SimpleExoPlayer's video on an AspectRatioTextureView with
 * a mute button, and reports stop and mute events to an optional VideoListener. The static
 * switchTargetView moves the player between cells: it detaches the old cell, which reports its
 * stop and unregisters, then attaches the new one. The inner PlayerListener sizes the texture to
 * the video, hides the shutter and gradient once the first frame renders, and restarts the video
 * when it ends. toggleMute and a visible changeShutterVisibility with a listener set use the
 * player directly and expect one to be attached.
 */
package co.evrato.mercury.videoplayer.grid;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.evrato.itv.videoplayer.R;
import co.evrato.mercury.views.AspectRatioTextureView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.List;

public class GridVideoPlayerView extends FrameLayout {

    /**
     * Texture the attached player renders into; onVideoSizeChanged sets its aspect ratio.
     */
    private final AspectRatioTextureView surfaceView;
    /**
     * One listener instance is registered on each attached player, so setPlayer can later remove
     * exactly the same object.
     */
    private final PlayerListener playerListener;
    private final ImageView muteView;
    private SimpleExoPlayer player;
    /**
     * Optional overlays supplied from outside; every use checks them for null.
     */
    private View shutterView;
    private View bottomGradientView;
    /**
     * Passed with every VideoListener callback to identify this cell.
     */
    private String videoTitle;
    private VideoListener videoListener;

    public GridVideoPlayerView(Context context) {
        this(context, null);
    }

    public GridVideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates into this view, so surface_view and mute_view are found below as its children.
        LayoutInflater.from(context).inflate(R.layout.grid_video_player_view, this);
        playerListener = new PlayerListener();

        // Child views get focus first; this frame takes it only if none of them do.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        surfaceView = (AspectRatioTextureView) findViewById(R.id.surface_view);
        muteView = (ImageView) findViewById(R.id.mute_view);

        muteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while no player is attached; a nonzero volume means the tap mutes.
                if (player != null) {
                    toggleMute(player.getVolume() != 0, true);
                }
            }
        });
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Updates the icon and the player volume together, e.g. mute true gives ic_volume_off and
     * volume 0. notify is false when playback starts, so the listener only hears user taps.
     */
    public void toggleMute(boolean mute, boolean notify) {
        muteView.setImageResource(mute ? R.drawable.ic_volume_off : R.drawable.ic_volume_on);
        player.setVolume(mute ? 0 : 1);

        if (videoListener != null && notify) {
            videoListener.onToggleMute(videoTitle, mute);
        }
    }

    /**
     * Does nothing when both views are the same, which avoids a stop report and re-registration. A
     * null old view means a first attach, and a null new view means a detach only, as stop uses
     * it.
     */
    public static void switchTargetView(
            @NonNull SimpleExoPlayer player,
            @Nullable GridVideoPlayerView oldPlayerView,
            @Nullable GridVideoPlayerView newPlayerView) {
        if (oldPlayerView == newPlayerView) {
            return;
        }
        if (oldPlayerView != null) {
            oldPlayerView.setPlayer(null);
        }
        if (newPlayerView != null) {
            newPlayerView.setPlayer(player);
        }
    }

    /**
     * The stop is reported before the listeners are removed, using the outgoing player's duration
     * and position. The overlays are then shown so the old frame stays covered until
     * onRenderedFirstFrame hides them.
     */
    private void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            if (videoListener != null) {
                // Reported on detach with the previous player's duration and position.
                videoListener.onVideoStop(videoTitle, this.player.getDuration(), getPlaybackPercent());
            }
            this.player.removeListener(playerListener);
            this.player.clearTextOutput(playerListener);
            this.player.clearVideoListener(playerListener);
            this.player.clearVideoTextureView(surfaceView);
        }
        this.player = player;
        if (shutterView != null) {
            shutterView.setVisibility(View.VISIBLE);
        }
        if (bottomGradientView != null) {
            bottomGradientView.setVisibility(View.VISIBLE);
        }
        if (player != null) {
            player.setVideoTextureView(surfaceView);
            player.setVideoListener(playerListener);
            player.setTextOutput(playerListener);
            player.addListener(playerListener);
        }
    }

    public AspectRatioTextureView getVideoSurfaceView() {
        return surfaceView;
    }

    /**
     * Example: a position of 15000 ms of 60000 ms gives 25; with no player the result is 0.
     */
    private float getPlaybackPercent() {
        if (player != null) {
            return (100.f * player.getCurrentPosition()) / player.getDuration();
        } else {
            return 0;
        }
    }

    public void setShutterView(View shutterView) {
        this.shutterView = shutterView;
    }

    public void setBottomGradientView(View bottomGradientView) {
        this.bottomGradientView = bottomGradientView;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    /**
     * Showing the shutter also counts as a stop and reports it; hiding it reports nothing.
     */
    public void changeShutterVisibility(boolean isVisible) {
        if (shutterView != null) {
            shutterView.setVisibility(isVisible ? VISIBLE : INVISIBLE);
        }

        if (bottomGradientView != null) {
            bottomGradientView.setVisibility(isVisible ? VISIBLE : INVISIBLE);
        }

        if (isVisible && videoListener != null) {
            videoListener.onVideoStop(videoTitle, player.getDuration(), getPlaybackPercent());
        }
    }

    /**
     * onVideoStop fires when the player is detached, when the shutter is shown, and each time the
     * video loops.
     */
    public interface VideoListener {
        void onVideoStop(String videoTitle, long duration, float playBackPercent);

        void onToggleMute(String videoTitle, boolean mute);
    }

    /**
     * A single object serves as the player's event, video and text output; only the size,
     * first-frame and state callbacks do anything.
     */
    final class PlayerListener implements ExoPlayer.EventListener, SimpleExoPlayer.VideoListener, TextRenderer.Output {

        //region Exo player 2

        @Override
        public void onCues(List<Cue> cues) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

        @Override
        public void onPositionDiscontinuity() {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        //endregion

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // The ratio is height over width, so 1920x1080 gives 0.5625. The view is then set to
            // fill its parent in both directions.
            float videoAspectRatio = height / (width * 1.0f);
            surfaceView.setAspectRatio(videoAspectRatio);

            setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        /**
         * The thumbnail overlays and the hidden mute button change only once video actually draws.
         */
        @Override
        public void onRenderedFirstFrame() {
            if (shutterView != null) {
                shutterView.setVisibility(INVISIBLE);
            }

            if (bottomGradientView != null) {
                bottomGradientView.setVisibility(INVISIBLE);
            }

            muteView.setVisibility(VISIBLE);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Only acts when the player is not both ready and playing, and of those states only
            // STATE_ENDED does anything.
            if (!(playbackState == ExoPlayer.STATE_READY && playWhenReady)) {
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    // loop the video
                    player.seekToDefaultPosition();
                    player.setPlayWhenReady(true);

                    // Each end-and-restart is reported as a stop.
                    if (videoListener != null) {
                        videoListener.onVideoStop(videoTitle, player.getDuration(), getPlaybackPercent());
                    }
                }
            }
        }
    }
}
