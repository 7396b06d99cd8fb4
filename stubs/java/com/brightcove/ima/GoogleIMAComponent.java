/*
 * Stand-in for the Brightcove IMA plugin's GoogleIMAComponent (not served): it ties Google IMA to
 * the video view and provides the ad player IMA draws into. No IMA SDK runs here, so no ads are
 * requested from it.
 */
package com.brightcove.ima;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.BaseVideoView;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class GoogleIMAComponent {

    private final VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {
    };

    public GoogleIMAComponent(BaseVideoView videoView, EventEmitter eventEmitter) {
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }
}
