/* Stand-in for ExoPlayer (com.google.android.exoplayer2), only what PlayerController and FullScreenPlayer use. */
package com.google.android.exoplayer2.upstream;

/** Measures nothing: the stand-in player has a single quality to play. */
public final class DefaultBandwidthMeter {
}
