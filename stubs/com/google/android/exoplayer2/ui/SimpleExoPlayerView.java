// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): the player's view. It shows nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseController(boolean useController) {
    }

    /**
     * Ignores the player here, unlike ExoPlayer, whose view shows its video.
     */
    public void setPlayer(SimpleExoPlayer player) {
    }
}
