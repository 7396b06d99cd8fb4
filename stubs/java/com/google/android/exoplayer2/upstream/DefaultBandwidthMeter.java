/*
 * Stand-in for ExoPlayer r2.4's DefaultBandwidthMeter: only the type, handed to the data source
 * factory (the renderer stand-in adapts no bit rate).
 */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
