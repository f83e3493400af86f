// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses: the default renderers factory.
package com.google.android.exoplayer2;

import android.content.Context;

public class d_2 {
    public d_2(Context context, Object drmSessionManager, int extensionRendererMode) {
    }
}
