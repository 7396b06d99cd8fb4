/*
 * Stand-in for the Brightcove player SDK's BrightcoveMediaController (not served): inflates the
 * given controller layout, which the video view shows while the controller is set.
 */
package com.brightcove.player.mediacontroller;

import android.view.LayoutInflater;
import android.view.View;

import com.brightcove.player.view.BaseVideoView;

public class BrightcoveMediaController {

    private final View view;

    public BrightcoveMediaController(BaseVideoView videoView, int layoutId) {
        view = LayoutInflater.from(videoView.getContext()).inflate(layoutId, videoView, false);
    }

    public View getView() {
        return view;
    }
}
