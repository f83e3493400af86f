// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here):
// the player. It plays nothing: once prepared with a media source and told to play, it tells its
// listeners, on the main looper as the real player does, that it is ready.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    /** The player's "ready" playback state. */
    private static final int STATE_READY = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ExoPlayer.EventListener> listeners = new CopyOnWriteArrayList<>();
    private LoopingMediaSource mediaSource;

    public void prepare(LoopingMediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void addListener(ExoPlayer.EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(final boolean playWhenReady) {
        // Only a call after prepare reports ready; ExoPlayer also plays when told to before
        // prepare.
        if (playWhenReady && mediaSource != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ExoPlayer.EventListener listener : listeners) {
                        listener.onPlayerStateChanged(true, STATE_READY);
                    }
                }
            });
        }
    }

    public void setVideoDebugListener(VideoRendererEventListener videoListener) {
    }

    public void stop() {
        mediaSource = null;
    }

    public void release() {
        listeners.clear();
    }
}
