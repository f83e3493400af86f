// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses: a playback error.
package com.google.android.exoplayer2;

public class e_2 extends Exception {
}
