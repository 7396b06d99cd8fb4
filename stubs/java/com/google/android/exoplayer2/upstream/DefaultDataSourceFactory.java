/*
 * Stand-in for ExoPlayer r2.4's DefaultDataSourceFactory: data sources that open file, asset and
 * http(s) URIs, sending the given user agent; an HTTP error status raises HttpDataSourceException.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                if ("asset".equals(uri.getScheme())) {
                    return context.getAssets().open(uri.getPath().substring(1));
                }
                // Other URIs go through java.net.URL, so a content: URI fails with
                // MalformedURLException; ExoPlayer's DefaultDataSource reads it through the
                // content resolver.
                URLConnection connection = new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                if (connection instanceof HttpURLConnection) {
                    int status = ((HttpURLConnection) connection).getResponseCode();
                    if (status / 100 != 2) {
                        throw new HttpDataSource.HttpDataSourceException("Response code: " + status);
                    }
                }
                return connection.getInputStream();
            }
        };
    }
}
