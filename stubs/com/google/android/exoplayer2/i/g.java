// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses: a track selection array.
package com.google.android.exoplayer2.i;

public class g {
}
