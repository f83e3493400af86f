// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): a playback error.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
}
