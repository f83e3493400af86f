// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): the default extractors factory.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
