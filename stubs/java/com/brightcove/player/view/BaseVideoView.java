/*
 * Stand-in for the Brightcove player SDK's BaseVideoView (not served): the video view with its
 * event emitter, playlist and media controller. It renders nothing: start() and pause() switch
 * the playing state and emit "play" / "pause"; adding the first video sets it as the source
 * ("setVideo", "didSetSource").
 */
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseVideoView extends FrameLayout {

    private final EventEmitter eventEmitter = new EventEmitter();
    private final List<Video> playlist = new ArrayList<>();
    private BrightcoveMediaController mediaController;
    private boolean playing;

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void add(Video video) {
        playlist.add(video);
        if (playlist.size() == 1) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("video", video);
            eventEmitter.emit("setVideo", properties);
            eventEmitter.emit("didSetSource", properties);
        }
    }

    public void start() {
        if (!playlist.isEmpty()) {
            playing = true;
            eventEmitter.emit("play");
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            eventEmitter.emit("pause");
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        return 0;
    }

    public void setMediaController(BrightcoveMediaController mediaController) {
        if (this.mediaController != null) {
            removeView(this.mediaController.getView());
        }
        this.mediaController = mediaController;
        if (mediaController != null) {
            addView(mediaController.getView());
        }
    }
}
