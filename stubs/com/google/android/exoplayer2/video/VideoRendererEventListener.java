// Stand-in for ExoPlayer (the player is a renderer, not rebuilt here): the video renderer's event listener.
package com.google.android.exoplayer2.video;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

public interface VideoRendererEventListener {
    void onDroppedFrames(int droppedFrames, long elapsedMs);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onRenderedFirstFrame(Surface surface);

    void onVideoInputFormatChanged(Format format);

    void onVideoEnabled(DecoderCounters counters);

    void onVideoDisabled(DecoderCounters counters);

    void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);
}
