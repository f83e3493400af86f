// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses: the player and its event listener.
package com.google.android.exoplayer2;

public interface f_2 {
    interface a_2 {
        void a(int repeatMode);

        void a(boolean isLoading);

        void a(boolean playWhenReady, int playbackState);

        void a(q playbackParameters);

        void a(x timeline, Object manifest);

        void a(com.google.android.exoplayer2.g.o trackGroups, com.google.android.exoplayer2.i.g trackSelections);

        void a();

        void a(e_2 error);
    }
}
