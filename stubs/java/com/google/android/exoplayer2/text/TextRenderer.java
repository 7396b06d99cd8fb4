/*
 * Stand-in for ExoPlayer r2.4's TextRenderer: only its Output interface (the player stand-in
 * renders no subtitles, so it never calls it).
 */
package com.google.android.exoplayer2.text;

import java.util.List;

public final class TextRenderer {

    public interface Output {
        void onCues(List<Cue> cues);
    }
}
