/*
 * Stand-in for ExoPlayer r2.4's PlaybackParameters: only the type, named in the listener the app implements.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
