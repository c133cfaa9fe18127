/* Stand-in for ExoPlayer (com.google.android.exoplayer2), only what PlayerController and FullScreenPlayer use. */
package com.google.android.exoplayer2.trackselection;

/** The stand-in player has one track only; a selector picks nothing. */
public abstract class TrackSelector {
}
