/*
 * Plays the video from the "video_link" extra in landscape on a SurfaceView through exoPlayer,
 * built in initPlayer, with a custom control bar holding play/pause, jump, restart and end
 * buttons, a seek bar and time labels. onCreate releases any old player, builds a new one at
 * position 0 and, since autoPlay is true, passes true to setPlayWhenReady, sets isPlaying and starts
 * the progress loop, which reposts itself every 300 ms. The isPlaying flag is the shared state
 * read and written by the play button, pausePlayback, the state callback and the progress loop. A
 * connectivity receiver registered in onResume and unregistered in onPause pauses on network loss,
 * and with "isCloseAfterCompletion" set, playback state 5 returns RESULT_OK with the "pos" extra
 * and finishes.
 */
package com.TalviMex.android.BetterThink.customViews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.mainclasses.BarcodeAudio;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.Formatter;
import java.util.Locale;

public class VideoPlayerExo extends AppCompatActivity implements ExoPlayer.Listener, View.OnClickListener {

    private ExoPlayer exoPlayer;
    private ImageButton playButton;
    private ImageButton ffwdButton;
    private ImageButton prevButton;
    private ImageButton rewButton;
    private ImageButton nextButton;
    private SurfaceView surfaceView;

    /**
     * Only passed to ExoPlayer.Factory.newInstance when initPlayer builds the player; bufferSize likewise only goes to
     * the DefaultAllocator constructor.
     */
    private int minBufferMs = 300000;
    private int bufferSize = 250000;
    /**
     * onCreate always overwrites this from the "video_link" extra before initPlayer reads it, so
     * an absent extra leaves null here, not this default.
     */
    private String videoLink = "http://www.sample-videos.com/video/mp4/480/big_buck_bunny_480p_5mb.mp4";

    private SeekBar seekBar;
    private Handler handler;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private TextView currentTimeView;
    private TextView endTimeView;
    /**
     * Only handed to the DefaultUriDataSource constructor in initPlayer.
     */
    private String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.11; rv:40.0) Gecko/20100101 Firefox/40.0";
    private boolean closeAfterCompletion;
    /**
     * Taken from the "pos" extra and only returned unchanged in the completion result.
     */
    private int position;

    /**
     * automatically start play when media player starts
     */
    private boolean autoPlay = true;

    /**
     * Flag when it is determined that the video is playing.
     */
    private boolean isPlaying = false;

    /**
     * control layout is visible
     */
    private boolean controlsVisible = true;

    private LinearLayout controllerLayout;
    RelativeLayout parentLayout;
    private ProgressBar progressBar;
    private LinearLayout progressLayer;
    private ImageView crossImage;
    FrameLayout playerFrame;

    private void findTimeViews() {
        currentTimeView = (TextView) findViewById(R.id.time_current);
        endTimeView = (TextView) findViewById(R.id.player_end_time);
    }

    /**
     * The under-1000 ms gap check only logs; the result is set and the activity finishes whether
     * or not the position reached the end. Duration 90000 with position 89400 leaves 600, so
     * "Video Completed" is logged.
     */
    private void onPlaybackCompleted() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "media player", "onCompletion Video d="+exoPlayer.getDuration()+" c="+exoPlayer.getCurrentPosition());
        if(exoPlayer.getDuration() - exoPlayer.getCurrentPosition() < 1000){
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "media player", "Video Completed");
        }
        Intent intent = new Intent();
        intent.putExtra("pos", position);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Acts only while isPlaying is true and does nothing when no player exists, so onPause, the
     * cross button and the connectivity receiver can all call it at any point.
     */
    private void pausePlayback() {
        if (exoPlayer == null) {
            return;
        }

        if (isPlaying) {
            playButton.setImageResource(android.R.drawable.ic_media_play);
            exoPlayer.setPlayWhenReady(false);
            isPlaying = false;
        }
    }

    /**
     * These empty overrides make the activity itself an ExoPlayer.Listener, which releasePlayer passes to
     * removeListener; the callbacks that react to state live in the anonymous instance registered in
     * initPlayer.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    private void togglePlayback() {
        if (exoPlayer == null) {
            return;
        }
        // Both pausing and resuming need the device to be online; offline, the tap only shows a
        // snackbar and neither the icon nor isPlaying changes.
        NetworkChecker networkChecker = NetworkChecker.getInstance(VideoPlayerExo.this);
        if (networkChecker.isOnline()) {
            if (isPlaying) {
                playButton.setImageResource(android.R.drawable.ic_media_play);
                exoPlayer.setPlayWhenReady(false);
                isPlaying = false;
            } else {
                playButton.setImageResource(android.R.drawable.ic_media_pause);
                exoPlayer.setPlayWhenReady(true);
                isPlaying = true;
                // Only resuming restarts the progress loop, because the loop's runnable stops
                // reposting as soon as it sees isPlaying false.
                startProgressUpdates();
            }
        } else {
            CommonUtil.showSnackbarWithDuration(parentLayout, "Please check your internet connection", true);
        }

    }

    private void startProgressUpdates() {
        seekBar.setProgress(0);
        seekBar.setMax(0);

        // The cast applies before the division, so the millisecond duration becomes int and is
        // then cut to whole seconds; 125400 ms gives a max of 125, one step per second.
        seekBar.setMax((int) exoPlayer.getDuration() / 1000);

        // Each call builds a new Handler and posts a new runnable; the handler field is then
        // pointed at the newest one, which the runnable uses to repost itself.
        handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                // The loop ends itself here: once the player is gone or isPlaying is false it
                // returns without reposting, and only another startProgressUpdates restarts it.
                if (exoPlayer == null || !isPlaying) {
                    return;
                }

                // The max is recomputed from the current duration on every tick rather than fixed
                // once when the loop starts.
                seekBar.setMax(0);
                seekBar.setMax((int) exoPlayer.getDuration() / 1000);

                // Same millisecond-to-second scale as the max; at 61500 ms the progress is 61 and
                // the current label reads "01:01".
                int mCurrentPosition = ((int) exoPlayer.getCurrentPosition()) / 1000;

                seekBar.setProgress(mCurrentPosition);

                currentTimeView.setText(formatTime((int) exoPlayer.getCurrentPosition()));
                endTimeView.setText(formatTime((int) exoPlayer.getDuration()));

                handler.postDelayed(this, 300);
            }
        });
    }

    private void showControls() {
        controllerLayout.setVisibility(View.VISIBLE);
        // Showing the controls also leaves fullscreen, and hideControls re-enters it, so status
        // bar visibility follows the control bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * Show and hide video control
     */
    private void toggleControls() {
        // controlsVisible starts true to match the visible bar; showing restarts the progress loop
        // so the labels refresh, and the loop returns at once if playback is paused.
        if (controlsVisible) {
            hideControls();
            controlsVisible = false;
        } else {
            showControls();
            controlsVisible = true;
            startProgressUpdates();
        }
    }

    /**
     * Builds the player for the video link, attaches it to the surface
     * and wires up the controls.
     *
     * @param startPosition
     *               Position handed to the player after it is set up.
     */
    private void initPlayer(int startPosition) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "initplayer", "calling here");
        // The pieces are chained: the data source takes userAgent, the allocator takes bufferSize,
        // the sample source combines the parsed link with both and the constant as given, and the
        // video and audio renderers are each built on that sample source with the default selector.
        DefaultUriDataSource dataSource = new DefaultUriDataSource(this,
                null, userAgent);

        DefaultAllocator allocator = new DefaultAllocator(bufferSize);
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(
                Uri.parse(BetterThink.serverUrl(videoLink)), dataSource, allocator, 2097152
        );

        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(this,
                sampleSource, MediaCodecSelector.DEFAULT,
                1);

        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
                MediaCodecSelector.DEFAULT);

        exoPlayer = ExoPlayer.Factory.newInstance(minBufferMs);
        exoPlayer.prepare(videoRenderer, audioRenderer);

        // On error the background turns white and the player frame is hidden; the no_network click
        // in onClick reverses both and rebuilds the player.
        exoPlayer.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                parentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                playerFrame.setVisibility(View.GONE);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only state 5 changes anything; every other value just logs its name under the
                // "buffering " tag.
                switch (playbackState) {
                    case 1:
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "buffering ", "STATE_IDLE");
                        break;
                    case 2:
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "buffering ", "STATE_PREPARING");
                        break;
                    case 3:
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "buffering ", "STATE_BUFFERING");
                        break;
                    case 4:
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "buffering ", "STATE_READY");
                        break;
                    case 5:
                        playButton.setImageResource(android.R.drawable.ic_media_play);
                        isPlaying = false;
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "buffering ", "STATE_ENDED");
                        // In close-after-completion mode this hands off to onPlaybackCompleted,
                        // which sets the result and finishes; otherwise the activity stays open.
                        if (closeAfterCompletion) {
                            onPlaybackCompleted();
                        }
                        break;
                    default:
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "default", "default");
                        break;
                }
            }

            @Override
            public void onPlayWhenReadyCommitted() {

            }
        });

        // The surface is taken from surfaceView's holder at this point, so the SurfaceView must
        // already be looked up, which onCreate does before calling initPlayer.
        exoPlayer.sendMessage(videoRenderer,
                MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surfaceView.getHolder().getSurface());

        // Both callers, onCreate and the retry in onClick, pass 0.
        exoPlayer.seekTo(startPosition);
        /**
         * Init remaining views
         */
        initViews();
    }

    /**
     * A fresh builder and Formatter are made on every call, and hours appear only from 3600
     * seconds up. 3725000 ms gives 3725 s, so 1 h, 2 min, 5 s, printed "1:02:05"; 65000 ms prints
     * "01:05".
     */
    private String formatTime(int timeMs) {
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private void hideControls() {
        controllerLayout.setVisibility(View.GONE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Runs on every connectivity broadcast. Going offline dismisses dialogs, pauses and shows a
     * snackbar; coming back online only logs, so the user must press play to resume. Any exception
     * is caught and logged so it never leaves onReceive.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                NetworkChecker networkChecker = NetworkChecker.getInstance(VideoPlayerExo.this);
                if (!networkChecker.isOnline()) {
                    CommonUtil.dismissDialogs();
                    pausePlayback();
                    CommonUtil.showSnackbarWithDuration(parentLayout, "Please check your internet connection", true);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onReceive=", "internet disconnected");
                } else {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onReceive=", "internet connected");
                }
            } catch (Exception e) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Exception=", e.toString());
            }
        }
    };

    private void initFfwdButton() {
        ffwdButton = (ImageButton) findViewById(R.id.ffwd);
        ffwdButton.requestFocus();
        ffwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current position plus 10000 ms with no upper clamp, so at 50000 in a
                // 55000 ms video it passes 60000.
                exoPlayer.seekTo(exoPlayer.getCurrentPosition() + 10000);
            }
        });
    }

    /**
     * Runs at the end of every initPlayer, so the listeners are set again each time a player is
     * built. initSeekBar reads exoPlayer's duration, so this must come after exoPlayer is
     * assigned.
     */
    private void initViews() {
        initVideoClick();
        initPlayButton();
        initSeekBar();
        findTimeViews();
        initFfwdButton();
        initPrevButton();
        initRewButton();
        initNextButton();
    }

    private void initNextButton() {
        nextButton = (ImageButton) findViewById(R.id.next);
        nextButton.requestFocus();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the full duration; the prev button passes 0 instead.
                exoPlayer.seekTo(exoPlayer.getDuration());
            }
        });
    }

    private void initPlayButton() {
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        // Starts as the pause icon because onCreate sets isPlaying right after initPlayer while
        // autoPlay is true.
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        playButton.requestFocus();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });

    }

    private void initPrevButton() {
        prevButton = (ImageButton) findViewById(R.id.prev);
        prevButton.requestFocus();
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exoPlayer.seekTo(0L);
            }
        });
    }

    private void initRewButton() {
        rewButton = (ImageButton) findViewById(R.id.rew);
        rewButton.requestFocus();
        rewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts more than 10 s in; at 8000 ms nothing happens rather than going back
                // to 0.
                if (exoPlayer.getCurrentPosition()>10000) {
                    exoPlayer.seekTo(exoPlayer.getCurrentPosition() - 10000);
                }
            }
        });
    }

    private void initSeekBar() {

        seekBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
        // Because every touch is consumed, dragging the bar does nothing, and user-flagged
        // progress changes below can only come from non-touch input.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume all touch events on the seek bar
                return true;
            }
        });
        seekBar.requestFocus();

        seekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar bar, int progress,
                                                  boolean fromUser) {
                        if (!fromUser) {
                            // We're not interested in programmatically generated changes to
                            // the progress bar's position.
                            return;
                        }

                        // Progress is in seconds, so it is scaled back to milliseconds; a progress
                        // of 42 passes 42000.
                        exoPlayer.seekTo(progress * 1000);
                    }
                });
        seekBar.setMax(0);
        seekBar.setMax((int) exoPlayer.getDuration() / 1000);
    }

    private void initVideoClick() {
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In close-after-completion mode, taps on the video never show or hide the
                // controls.
                if (!closeAfterCompletion) {
                    toggleControls();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The retry view works only when online. It restores the black background and player frame
        // hidden by the error callback, builds a player at 0 and auto-starts it the same way
        // onCreate does.
        if (id == R.id.no_network) {
            NetworkChecker networkChecker = NetworkChecker.getInstance(VideoPlayerExo.this);
            if (networkChecker.isOnline()) {
                parentLayout.setBackgroundColor(Color.parseColor("#000000"));
                playerFrame.setVisibility(View.VISIBLE);
                initPlayer(0);
                /**
                 * Auto start of video
                 */
                if (autoPlay) {
                    if (exoPlayer != null) {
                        exoPlayer.setPlayWhenReady(true);
                        isPlaying = true;
                        startProgressUpdates();
                    }
                }
            } else {
                CommonUtil.showSnackbar(parentLayout, "Please check your internet connection");
            }

        } else if (id == R.id.cross_image) {
            // The cross pauses first and then closes without setting a result.
            pausePlayback();
            finish();
        }
    }


    /**
     * Main onCreate method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VPE", "releaseExoPlayer onCreate");
        // Sets the static BarcodeAudio.firstLoad flag to true every time this activity is created.
        BarcodeAudio.firstLoad = true;
        super.onCreate(savedInstanceState);

        closeAfterCompletion = getIntent().getBooleanExtra("isCloseAfterCompletion", false);
        // The flag must be read before setContentView because it picks the layout; every view
        // looked up below has to exist in both layouts.
        setContentView(closeAfterCompletion ? R.layout.video_view_exo_custom : R.layout.video_view_exo);
        // Always landscape, whichever layout is shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        position = getIntent().getIntExtra("pos", 0);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VideoPlayerExo", "isCloseAfterCompletion="+closeAfterCompletion);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        playerFrame = (FrameLayout) findViewById(R.id.player_frame_layout);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressLayer = (LinearLayout) findViewById(R.id.progress_layer);

        crossImage = (ImageView) findViewById(R.id.cross_image);
        crossImage.setOnClickListener(this);
        surfaceView = (SurfaceView) findViewById(R.id.sv_player);
        controllerLayout = (LinearLayout) findViewById(R.id.lin_media_controller);
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        videoLink = getIntent().getStringExtra("video_link");

        // Any old player is released before a new one is built; on a first create exoPlayer is
        // still null and releasePlayer returns at once.
        releasePlayer();
        initPlayer(0);
        /*
        If autoplay enabled
         */
        if (autoPlay) {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(true);
                isPlaying = true;
                startProgressUpdates();
            }
        }

        /*
        Hide the progress bar and its layer
         */
        progressLayer.setVisibility(View.GONE);
        // The overlay is hidden right after setup, without waiting for the player to report any
        // state.
        progressBar.setVisibility(View.GONE);

    }


    @Override
    protected void onNewIntent(Intent intent) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VPE", "releaseExoPlayer onNewIntent");
        super.onNewIntent(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is routed to onBackPressed, and the item still goes on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VPE", "releaseExoPlayer onPause");
        super.onPause();
        pausePlayback();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // is wrapped to keep onPause from failing.
        try {
            this.unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Register connectivity receiver to check internet connection
     */
    @Override
    protected void onResume() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VPE", "releaseExoPlayer onResume");
        super.onResume();

        // Registered on every resume and removed on every pause, so the receiver is only active
        // while the screen is in the foreground.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Release exoplayer
     */
    public void releasePlayer() {
        try {
            // After the activity is passed to removeListener and release() runs, the field is
            // cleared so pausePlayback and togglePlayback return early from then on. Any exception
            // is logged and the field is left as it was.
            if (exoPlayer == null) {
                return;
            }

            exoPlayer.removeListener(this);
            exoPlayer.release();
            exoPlayer = null;
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VPE", "releaseExoPlayer e" + e.toString());
        }

    }

}
