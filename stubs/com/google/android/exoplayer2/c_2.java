// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses: the default load control.
package com.google.android.exoplayer2;

public class c_2 {
}
