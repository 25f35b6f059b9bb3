/* Stand-in for ExoPlayer r1's TransferListener (see ExoPlayer.java); never called. */
package com.google.android.exoplayer.upstream;

public interface TransferListener {
}
