// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here), under the names the code uses: the video renderer's event listener.
package com.google.android.exoplayer2.l;

import android.view.Surface;

import com.google.android.exoplayer2.b.d;
import com.google.android.exoplayer2.k_2;

public interface g {
    void a(int droppedFrames, long elapsedMs);

    void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void a(Surface surface);

    void a(k_2 format);

    void a(d counters);

    void b(d counters);

    void a(String decoderName, long initializedTimestampMs, long initializationDurationMs);
}
