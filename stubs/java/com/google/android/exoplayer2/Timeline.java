/*
 * Stand-in for ExoPlayer r2.4's Timeline: only the type, named in the listener the app implements.
 */
package com.google.android.exoplayer2;

public final class Timeline {
}
