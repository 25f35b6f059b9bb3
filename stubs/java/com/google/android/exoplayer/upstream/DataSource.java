/* Stand-in for ExoPlayer r1's DataSource (see ExoPlayer.java). */
package com.google.android.exoplayer.upstream;

public interface DataSource {
}
