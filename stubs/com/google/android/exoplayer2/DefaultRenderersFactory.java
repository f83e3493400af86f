// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): the default renderers factory.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context, Object drmSessionManager, int extensionRendererMode) {
    }
}
