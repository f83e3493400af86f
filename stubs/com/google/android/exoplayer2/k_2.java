// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses: a media format.
package com.google.android.exoplayer2;

public class k_2 {
}
