// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): a timeline.
package com.google.android.exoplayer2;

public class Timeline {
}
