// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses:
// the player. It plays nothing: once prepared with a media source and told to play, it tells its
// listeners, on the main looper as the real player does, that it is ready.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class w {
    /** The player's "ready" playback state. */
    private static final int STATE_READY = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<f_2.a_2> listeners = new CopyOnWriteArrayList<>();
    private com.google.android.exoplayer2.g.f mediaSource;

    /** Prepares the media source. */
    public void a(com.google.android.exoplayer2.g.f mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void a(f_2.a_2 listener) {
        listeners.add(listener);
    }

    /** Sets play-when-ready. */
    public void a(final boolean playWhenReady) {
        if (playWhenReady && mediaSource != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (f_2.a_2 listener : listeners) {
                        listener.a(true, STATE_READY);
                    }
                }
            });
        }
    }

    /** Sets the video listener. */
    public void a(com.google.android.exoplayer2.l.g videoListener) {
    }

    /** Stops. */
    public void d() {
        mediaSource = null;
    }

    /** Releases. */
    public void e() {
        listeners.clear();
    }
}
