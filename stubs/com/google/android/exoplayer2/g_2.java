// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses: the player factory.
package com.google.android.exoplayer2;

public class g_2 {
    public static w a(d_2 renderersFactory, com.google.android.exoplayer2.i.c trackSelector, c_2 loadControl) {
        return new w();
    }
}
