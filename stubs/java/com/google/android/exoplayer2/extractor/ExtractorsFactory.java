/*
 * Stand-in for ExoPlayer r2.4's ExtractorsFactory: here it reads the container header of a media
 * stream (the member is the stand-in's own).
 */
package com.google.android.exoplayer2.extractor;

import java.io.IOException;
import java.io.InputStream;

public interface ExtractorsFactory {

    /**
     * Reads the header: {duration in ms, video width, video height}.
     */
    long[] readHeader(InputStream in) throws IOException;
}
