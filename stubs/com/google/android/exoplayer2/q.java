// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses: playback parameters.
package com.google.android.exoplayer2;

public class q {
}
