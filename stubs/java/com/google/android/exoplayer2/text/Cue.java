/*
 * Stand-in for ExoPlayer r2.4's text Cue: only the type, named in TextRenderer.Output.
 */
package com.google.android.exoplayer2.text;

public class Cue {
}
