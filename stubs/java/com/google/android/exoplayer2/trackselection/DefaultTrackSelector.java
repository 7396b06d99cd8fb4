/*
 * Stand-in for ExoPlayer r2.4's DefaultTrackSelector: the renderer stand-in has one track to play,
 * so there is nothing to select.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
