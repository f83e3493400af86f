// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses: the HLS media source.
package com.google.android.exoplayer2.g.b;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.j.m;

public class h {
    public h(Uri uri, m dataSourceFactory, int minLoadableRetryCount, Handler eventHandler, Object eventListener) {
    }
}
