/*
 * Stand-in for ExoPlayer r2.4's TrackGroupArray: only the type, named in the listener the app
 * implements.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
