// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): the adaptive track selection and its factory.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class AdaptiveTrackSelection {
    public static class Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
