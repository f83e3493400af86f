// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses: the looping media source.
package com.google.android.exoplayer2.g;

import com.google.android.exoplayer2.g.b.h;

public class f {
    public f(h childSource) {
    }
}
