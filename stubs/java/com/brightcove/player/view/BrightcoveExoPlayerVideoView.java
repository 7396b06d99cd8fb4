/*
 * Stand-in for the Brightcove player SDK's BrightcoveExoPlayerVideoView (not served): the
 * ExoPlayer-backed video view, here the plain BaseVideoView stand-in.
 */
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;

public class BrightcoveExoPlayerVideoView extends BaseVideoView {

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
