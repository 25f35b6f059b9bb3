/* Stand-in for ExoPlayer r1's MediaCodecVideoTrackRenderer (see ExoPlayer.java): takes the surface to draw on. */
package com.google.android.exoplayer;

import android.content.Context;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
            int videoScalingMode) {
        super(source);
    }
}
