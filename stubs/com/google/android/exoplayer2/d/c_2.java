// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses: the default extractors factory.
package com.google.android.exoplayer2.d;

public class c_2 {
}
