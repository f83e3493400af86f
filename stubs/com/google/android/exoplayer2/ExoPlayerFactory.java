// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): the player factory.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
