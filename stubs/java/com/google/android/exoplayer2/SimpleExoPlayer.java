/*
 * Stand-in for ExoPlayer r2.4's SimpleExoPlayer, a renderer stand-in: it decodes nothing, but goes
 * through the player's states and listener calls on the main looper. prepare() reads the media's
 * header on a loader thread (an unreadable source gives onPlayerError), then the player is READY
 * (video size and first frame reported), its position runs on the clock while it plays, and it is
 * ENDED after the media's duration.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.text.TextRenderer;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    /** C.TIME_UNSET: the duration before the media is read. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private VideoListener videoListener;
    private TextureView textureView;
    private float volume = 1;

    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long[] header;
    private volatile long durationMs = TIME_UNSET;
    private volatile long positionMs;
    private volatile long clockStartMs = -1;
    /** Counts prepare/stop/release calls, so a late header read of an older source is dropped. */
    private int generation;

    /**
     * The stub ends playback by the clock alone after the media's duration, while ExoPlayer ends
     * when its renderers run out of samples.
     */
    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            pauseClock();
            positionMs = durationMs;
            setState(STATE_ENDED);
        }
    };

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(final MediaSource mediaSource) {
        final int preparing = ++generation;
        pauseClock();
        positionMs = 0;
        durationMs = TIME_UNSET;
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long[] mediaHeader = mediaSource.readHeader();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (preparing == generation) {
                                onHeaderRead(mediaHeader);
                            }
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (preparing == generation) {
                                setState(STATE_IDLE);
                                ExoPlaybackException error = ExoPlaybackException.createForSource(
                                        e instanceof IOException ? (IOException) e : new IOException(e));
                                for (EventListener listener : listeners) {
                                    listener.onPlayerError(error);
                                }
                            }
                        }
                    });
                }
            }
        }, "ExoPlayer:Loader").start();
    }

    private void onHeaderRead(long[] mediaHeader) {
        header = mediaHeader;
        durationMs = mediaHeader[0];
        setState(STATE_READY);
        renderFirstFrame();
    }

    /**
     * No frame is decoded here. The size comes from the container header and is left out when the
     * header gives none.
     */
    private void renderFirstFrame() {
        if (videoListener != null && textureView != null && header != null && state != STATE_IDLE) {
            if (header[1] > 0) {
                videoListener.onVideoSizeChanged((int) header[1], (int) header[2], 0, 1f);
            }
            videoListener.onRenderedFirstFrame();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        pauseClock();
        this.playWhenReady = playWhenReady;
        updateClock();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /**
     * This stub jumps straight to position 0, and from ENDED straight to READY, without the
     * BUFFERING state that ExoPlayer passes through after a seek.
     */
    public void seekToDefaultPosition() {
        pauseClock();
        positionMs = 0;
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        } else {
            updateClock();
        }
    }

    public void stop() {
        generation++;
        pauseClock();
        positionMs = 0;
        setState(STATE_IDLE);
    }

    public void release() {
        generation++;
        pauseClock();
        state = STATE_IDLE;
        listeners.clear();
        videoListener = null;
        textureView = null;
    }

    public long getCurrentPosition() {
        long clockStart = clockStartMs;
        return clockStart < 0 ? positionMs : Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - clockStart);
    }

    public long getDuration() {
        return durationMs;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * The volume is only stored in this stub, while ExoPlayer applies it to its audio renderers.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setVideoTextureView(TextureView textureView) {
        this.textureView = textureView;
        renderFirstFrame();
    }

    public void clearVideoTextureView(TextureView textureView) {
        if (this.textureView == textureView) {
            this.textureView = null;
        }
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void clearVideoListener(VideoListener videoListener) {
        if (this.videoListener == videoListener) {
            this.videoListener = null;
        }
    }

    /** No subtitles are rendered, so the text output is never called. */
    public void setTextOutput(TextRenderer.Output output) {
    }

    public void clearTextOutput(TextRenderer.Output output) {
    }

    private void setState(int state) {
        this.state = state;
        updateClock();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /** Runs the clock and schedules the end while READY and playing. */
    private void updateClock() {
        handler.removeCallbacks(endRunnable);
        if (state == STATE_READY && playWhenReady) {
            clockStartMs = SystemClock.elapsedRealtime();
            handler.postDelayed(endRunnable, Math.max(0, durationMs - positionMs));
        }
    }

    private void pauseClock() {
        positionMs = getCurrentPosition();
        clockStartMs = -1;
        handler.removeCallbacks(endRunnable);
    }
}
