// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses: the default track selector.
package com.google.android.exoplayer2.i;

public class c {
    public c(a_2.a_3 trackSelectionFactory) {
    }
}
