/*
 * Stand-in for ExoPlayer r2.4's HlsMediaSource: reads the playlist (a master playlist's first
 * variant, with its RESOLUTION) and sums the #EXTINF segment durations.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMediaSource implements MediaSource {

    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;

    /**
     * The event handler and listener are ignored in this stub.
     */
    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler, Object eventListener) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public long[] readHeader() throws IOException {
        return readPlaylist(manifestUri, new long[]{0, 0, 0});
    }

    private long[] readPlaylist(Uri uri, long[] header) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(dataSourceFactory.createDataSource().open(uri), "UTF-8"))) {
            String line = reader.readLine();
            if (line == null || !line.trim().startsWith("#EXTM3U")) {
                throw new IOException("Input does not start with the #EXTM3U header.");
            }
            double seconds = 0;
            boolean variantNext = false;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    Matcher size = RESOLUTION.matcher(line);
                    if (size.find()) {
                        header[1] = Long.parseLong(size.group(1));
                        header[2] = Long.parseLong(size.group(2));
                    }
                    variantNext = true;
                } else if (variantNext && !line.isEmpty() && !line.startsWith("#")) {
                    // Only the first variant is followed here, while ExoPlayer adapts between the
                    // master playlist's variants.
                    return readPlaylist(Uri.parse(URI.create(uri.toString()).resolve(line).toString()), header);
                } else if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                }
            }
            header[0] = Math.round(seconds * 1000);
            return header;
        }
    }
}
