// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses: decoder counters.
package com.google.android.exoplayer2.b;

public class d {
}
