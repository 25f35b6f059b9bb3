/* Stand-in for ExoPlayer r1's TrackRenderer (see ExoPlayer.java): it names the media to play. */
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    final SampleSource source;

    TrackRenderer(SampleSource source) {
        this.source = source;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
    }
}
