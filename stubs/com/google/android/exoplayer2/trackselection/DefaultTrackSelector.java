// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): the default track selector.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
