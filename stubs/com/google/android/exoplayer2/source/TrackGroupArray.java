// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): a track group array.
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
