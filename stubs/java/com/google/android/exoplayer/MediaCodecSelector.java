/* Stand-in for ExoPlayer r1's MediaCodecSelector (see ExoPlayer.java): MediaPlayer picks its own codec. */
package com.google.android.exoplayer;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
