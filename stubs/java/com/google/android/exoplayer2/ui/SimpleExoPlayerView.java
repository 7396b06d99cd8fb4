/*
 * Stand-in for ExoPlayer r2.4's SimpleExoPlayerView: a frame holding the player's texture view;
 * the playback controls are not drawn, so setUseController has nothing to show or hide.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class SimpleExoPlayerView extends FrameLayout {

    private final TextureView surfaceView;
    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        super(context);
        surfaceView = new TextureView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUseController(boolean useController) {
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.clearVideoTextureView(surfaceView);
        }
        this.player = player;
        if (player != null) {
            player.setVideoTextureView(surfaceView);
        }
    }
}
