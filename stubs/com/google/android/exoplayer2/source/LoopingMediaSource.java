// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): the looping media source.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

public class LoopingMediaSource {
    public LoopingMediaSource(HlsMediaSource childSource) {
    }
}
