// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): the default load control.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
