// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): the default data source factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory {
    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
    }
}
