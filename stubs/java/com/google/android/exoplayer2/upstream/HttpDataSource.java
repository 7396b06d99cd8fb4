/*
 * Stand-in for ExoPlayer r2.4's HttpDataSource: only its exception, raised when an HTTP request
 * for media fails.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {

    class HttpDataSourceException extends IOException {
        public HttpDataSourceException(String message) {
            super(message);
        }
    }
}
