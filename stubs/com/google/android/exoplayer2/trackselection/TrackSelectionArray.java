// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): a track selection array.
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
