/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer:exoplayer 1.x, not served by Maven): the
 * members VideoPlayerExo and BarcodeAudioDetail call, played with android.media.MediaPlayer. The
 * media named by the first renderer's ExtractorSampleSource is prepared asynchronously; the
 * listeners hear STATE_PREPARING, STATE_READY once it is prepared, STATE_ENDED when it has played
 * to its end, and onPlayerError when the MediaPlayer fails.
 */
package com.google.android.exoplayer;

import android.media.MediaPlayer;
import android.view.Surface;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /** A renderer that takes messages (MSG_SET_SURFACE of the video renderer). */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    final class Factory {
        private Factory() {
        }

        /**
         * rendererCount is ignored in this stub, unlike ExoPlayer r1, which sizes the player for
         * that many renderers.
         */
        public static ExoPlayer newInstance(int rendererCount) {
            return new MediaPlayerExoPlayer();
        }
    }

    void prepare(TrackRenderer... renderers);

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(long positionMs);

    long getDuration();

    long getCurrentPosition();

    void release();
}

/** The player behind Factory.newInstance. */
final class MediaPlayerExoPlayer implements ExoPlayer {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean playWhenReady;
    private boolean prepared;
    private boolean ended;
    private long pendingPosition;

    @Override
    public void prepare(TrackRenderer... renderers) {
        // Only the first renderer's source is read in this stub, unlike ExoPlayer r1, which
        // prepares every renderer passed to it.
        ExtractorSampleSource source = (ExtractorSampleSource) renderers[0].source;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            attachSurface();
            if (pendingPosition > 0) {
                mp.seekTo((int) pendingPosition);
            }
            if (playWhenReady) {
                mp.start();
            }
            report(STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            ended = true;
            report(STATE_ENDED);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra));
            return true;
        });
        try {
            mediaPlayer.setDataSource(source.context(), source.uri());
            // This stub reports only STATE_PREPARING, STATE_READY and STATE_ENDED, and never
            // STATE_BUFFERING, which ExoPlayer r1 reports while it loads.
            report(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(new ExoPlaybackException(e));
        }
    }

    private void report(int state) {
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void fail(ExoPlaybackException error) {
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    /** A SurfaceView's surface is valid only once created: it is set again when it may be. */
    private void attachSurface() {
        if (mediaPlayer != null && surface != null && surface.isValid()) {
            try {
                mediaPlayer.setSurface(surface);
                surface = null;
            } catch (RuntimeException e) {
                // not ready yet: tried again when prepared or played
            }
        }
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        // Only MSG_SET_SURFACE sent to a video renderer takes effect here, and
        // target.handleMessage is never called, unlike ExoPlayer r1, which delivers each message
        // to its target.
        if (target instanceof MediaCodecVideoTrackRenderer
                && messageType == MediaCodecVideoTrackRenderer.MSG_SET_SURFACE) {
            surface = (Surface) message;
            attachSurface();
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared && mediaPlayer != null) {
            attachSurface();
            if (playWhenReady && !mediaPlayer.isPlaying()) {
                ended = false;
                mediaPlayer.start();
            } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        for (Listener listener : listeners) {
            listener.onPlayWhenReadyCommitted();
        }
    }

    @Override
    public void seekTo(long positionMs) {
        if (prepared && mediaPlayer != null) {
            ended = false;
            mediaPlayer.seekTo((int) Math.max(0, Math.min(positionMs, mediaPlayer.getDuration())));
        } else {
            pendingPosition = positionMs;
        }
    }

    @Override
    public long getDuration() {
        return prepared && mediaPlayer != null ? mediaPlayer.getDuration() : UNKNOWN_TIME;
    }

    @Override
    public long getCurrentPosition() {
        if (!prepared || mediaPlayer == null) {
            return pendingPosition;
        }
        return ended ? mediaPlayer.getDuration() : mediaPlayer.getCurrentPosition();
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        listeners.clear();
    }
}
