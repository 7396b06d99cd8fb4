/*
 * Stand-in for the Brightcove player SDK's edge VideoListener (not served): the answer of a
 * catalog request.
 */
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

public abstract class VideoListener {

    public abstract void onVideo(Video video);

    public void onError(String error) {
    }
}
