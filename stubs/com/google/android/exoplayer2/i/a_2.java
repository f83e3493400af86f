// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses: the adaptive track selection and its factory.
package com.google.android.exoplayer2.i;

import com.google.android.exoplayer2.j.k;

public class a_2 {
    public static class a_3 {
        public a_3(k bandwidthMeter) {
        }
    }
}
