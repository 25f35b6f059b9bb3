/* Stand-in for ExoPlayer r1's Allocator (see ExoPlayer.java): MediaPlayer buffers on its own. */
package com.google.android.exoplayer.upstream;

public interface Allocator {
}
