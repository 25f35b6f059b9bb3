/* Stand-in for ExoPlayer r1's MediaCodecAudioTrackRenderer (see ExoPlayer.java). */
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector) {
        super(source);
    }
}
