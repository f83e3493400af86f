// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): a media format.
package com.google.android.exoplayer2;

public class Format {
}
