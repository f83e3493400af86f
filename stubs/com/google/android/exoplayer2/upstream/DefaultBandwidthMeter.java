// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): the default bandwidth meter.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
