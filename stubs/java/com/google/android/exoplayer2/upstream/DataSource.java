/*
 * Stand-in for ExoPlayer r2.4's DataSource: here it only opens a stream on the media's URI, which
 * the media source stand-ins read a header from.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {

    InputStream open(Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
