/*
 * Stand-in for ExoPlayer r2.4's TrackSelectionArray: only the type, named in the listener the app
 * implements.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
