// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): playback parameters.
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
