/*
 * Stand-in for ExoPlayer r2.4's MediaSource. The renderer stand-in decodes nothing: a source only
 * reads its media's header for what the player reports (this member is the stand-in's own).
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /**
     * Opens the media and reads its header: {duration in ms, video width, video height}.
     */
    long[] readHeader() throws IOException;
}
