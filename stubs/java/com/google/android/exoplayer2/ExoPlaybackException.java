/*
 * Stand-in for ExoPlayer r2.4's ExoPlaybackException: an error of the player, whose cause is the
 * failure of the media source.
 */
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }
}
