// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses: the default data source factory.
package com.google.android.exoplayer2.j;

import android.content.Context;

public class m {
    public m(Context context, String userAgent, k bandwidthMeter) {
    }
}
