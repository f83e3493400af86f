// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses: the default bandwidth meter.
package com.google.android.exoplayer2.j;

public class k {
}
