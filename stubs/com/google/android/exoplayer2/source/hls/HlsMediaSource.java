// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): the HLS media source.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class HlsMediaSource {
    public HlsMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory, int minLoadableRetryCount, Handler eventHandler, Object eventListener) {
    }
}
