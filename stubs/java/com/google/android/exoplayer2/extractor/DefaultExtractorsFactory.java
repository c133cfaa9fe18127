/* Stand-in for ExoPlayer (com.google.android.exoplayer2), only what PlayerController and FullScreenPlayer use. */
package com.google.android.exoplayer2.extractor;

/** The stand-in player does not parse containers: media is read as plain bytes. */
public final class DefaultExtractorsFactory {
}
