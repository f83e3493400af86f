// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): decoder counters.
package com.google.android.exoplayer2.decoder;

public class DecoderCounters {
}
