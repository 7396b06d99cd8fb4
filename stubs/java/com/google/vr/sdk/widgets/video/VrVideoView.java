/*
 * Stand-in for the Google VR SDK's VrVideoView (360 video widget, not served), a renderer
 * stand-in: like the real widget it plays through an ExoPlayer (here the ExoPlayer stand-in), so
 * it draws nothing but loads the media's header (onLoadSuccess / onLoadError), plays on the clock
 * once loaded and reports onCompletion at the media's end; a tap gives onClick. The fullscreen,
 * info and transition buttons are not drawn.
 */
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

public class VrVideoView extends FrameLayout {

    public static class Options {
        public static final int FORMAT_DEFAULT = 1;
        public static final int FORMAT_HLS = 2;
        public static final int TYPE_MONO = 1;

        public int inputFormat = FORMAT_DEFAULT;
        public int inputType = TYPE_MONO;
    }

    private final SimpleExoPlayer player;
    private VrVideoEventListener eventListener = new VrVideoEventListener();
    private boolean loaded;

    public VrVideoView(Context context) {
        super(context);
        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());
        player.setPlayWhenReady(true);
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == ExoPlayer.STATE_READY && !loaded) {
                    loaded = true;
                    eventListener.onLoadSuccess();
                } else if (playbackState == ExoPlayer.STATE_ENDED) {
                    eventListener.onCompletion();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                eventListener.onLoadError(String.valueOf(error.getCause().getMessage()));
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPositionDiscontinuity() {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                eventListener.onClick();
            }
        });
    }

    public void setEventListener(VrVideoEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
    }

    public void setInfoButtonEnabled(boolean enabled) {
    }

    public void setTransitionViewEnabled(boolean enabled) {
    }

    public void loadVideo(Uri uri, Options options) throws IOException {
        loaded = false;
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "VrVideoView"), null);
        player.prepare(options.inputFormat == Options.FORMAT_HLS
                ? new HlsMediaSource(uri, dataSourceFactory, null, null)
                : new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), null, null));
    }

    public void playVideo() {
        player.setPlayWhenReady(true);
    }

    public void pauseVideo() {
        player.setPlayWhenReady(false);
    }

    public void pauseRendering() {
        player.setPlayWhenReady(false);
    }

    /**
     * Empty here, so a player paused by pauseRendering stays paused until playVideo; the SDK's
     * view restarts its rendering here instead.
     */
    public void resumeRendering() {
    }

    public void shutdown() {
        player.release();
    }
}
