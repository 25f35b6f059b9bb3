/*
 * Shows one test section's audio and video parts in a list and plays them in order, storing which
 * rows have been played in a local database. On first open, onCreate copies the JSON part array
 * from the intent into audio_table, then reads the rows back into partList and passes them to
 * QuestionAudioAdapter, with this activity as its click listener. onCircleClick either opens
 * VideoPlayerExo for a result or streams the audio link through ExoPlayer. When a stream ends or a
 * video returns OK, playNextPart marks that row played and moves to the next one, and after the
 * last row markSectionCompleted flags the section. A connectivity receiver, registered only
 * between onResume and onPause, pauses playback when the network drops.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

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
import com.TalviMex.android.BetterThink.adapter.QuestionAudioAdapter;
import com.TalviMex.android.BetterThink.customViews.VideoPlayerExo;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.model.AudioRecord;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity's own ExoPlayer.Listener methods are empty; the callbacks that drive playback are
 * on the anonymous listener added in initPlayer.
 */
public class BarcodeAudioDetail extends AppCompatActivity implements QuestionAudioAdapter.OnCircleClickListener, ExoPlayer.Listener {

    RecyclerView questionList;
    RelativeLayout parentLayout;
    /**
     * Rows for the current section, test and user in the order the database returns them; adapter
     * positions and partIndex both index into this list.
     */
    List<AudioRecord> partList;
    private QuestionAudioAdapter partAdapter;
    /**
     * isPlaying tracks the last playWhenReady value this class set, and the progress loop runs
     * only while it is true; autoPlay makes playMedia start playback at once.
     */
    private boolean isPlaying, autoPlay;
    /**
     * Stays null until the first audio part is played, and is released and set back to null before
     * each new part, so every use first checks it for null.
     */
    private ExoPlayer player;
    /**
     * partIndex is the row that just played; it is set by onCircleClick or from the video result,
     * and playNextPart reads it.
     */
    private int sectionNo, partIndex;
    private ImageButton playPauseButton;
    private TextView instructionText, seekDuration;
    private String sectionName, userId, testId, mainArray;
    private SeekBar seekBar;
    /**
     * Replaced by startProgressUpdates on each call, so onDestroy clears only the callbacks of the
     * latest handler.
     */
    private Handler mHandler = new Handler();
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private DatabaseManager database;
    /**
     * Set once the section is written as complete; markSectionCompleted uses it to skip the next
     * call.
     */
    private boolean sectionUpdated = false;

    public BarcodeAudioDetail() {
        isPlaying = false;
        autoPlay = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BarcodeAudio.firstLoad = true;
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        database = CommonUtil.getDatabase(this);
        setContentView(R.layout.activity_audio_detail);

        // The user id from preferences, together with sectionNo and testId, selects which
        // audio_table rows belong to this screen.
        userId = PreferenceHelper.getString(BarcodeAudioDetail.this, "beta_id");

        sectionName = getIntent().getStringExtra("sec_name");
        // Falls back to section 0 when the extra is missing.
        sectionNo = getIntent().getIntExtra("sec_no", 0);
        testId = getIntent().getStringExtra("test_id");
        mainArray = getIntent().getStringExtra("main_arr");

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "secName=" + sectionName + " secNo=" + sectionNo + " testId=" + testId + " userId=" + userId);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "main_arr=" + mainArray);

        // Seeding must run before the read so a first visit sees its new rows; the adapter needs
        // partList, and startFirstUnplayedPart needs the adapter.
        insertAudioRows();
        partList = database.getAudioRecords(sectionNo, testId, userId);

        setupToolbarAndViews();
        setupRecyclerView();

        startFirstUnplayedPart();
    }

    private void setupToolbarAndViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(sectionName);

        parentLayout = findViewById(R.id.parent);
        LinearLayout ll_audioLayer = findViewById(R.id.audio_layer);
        instructionText = findViewById(R.id.instruction_text);
        seekBar = findViewById(R.id.seekbar);
        // The button gets its click listener only in setupPlayButton, after a player exists, so
        // before the first audio part a tap does nothing.
        playPauseButton = findViewById(R.id.ib_playPause);
    }

    public void setupRecyclerView() {
        questionList = findViewById(R.id.rec_quesList);
        partAdapter = new QuestionAudioAdapter(this, partList);
        // This activity is registered as the adapter's listener, so onCircleClick receives the
        // positions it reports.
        partAdapter.setOnItemClickListener(this);
        questionList.setAdapter(partAdapter);
    }

    @Override
    public void onCircleClick(View view, int position) {
        // -1 is RecyclerView.NO_POSITION, a tap that no longer maps to a row.
        if (position == -1) return;

        partIndex = position;
        playPauseButton.setEnabled(true);

        // A non-empty video link takes priority over any audio link; the position goes with the
        // intent so onActivityResult knows which row finished.
        if (!partList.get(position).getVideoLink().equalsIgnoreCase("")) {
            if (NetworkChecker.getInstance(BarcodeAudioDetail.this).isOnline()) {
                startActivityForResult(new Intent(BarcodeAudioDetail.this, VideoPlayerExo.class).putExtra("video_link", partList.get(position).getVideoLink()).putExtra("isCloseAfterCompletion", true)
                        .putExtra("pos", position), 8777);
            } else {
                CommonUtil.showSnackbarWithDuration(parentLayout, "Please check your internet connection", true);
            }
        } else {
            // A row with neither link only shows a message and is never marked played, so playback
            // does not move past it on its own.
            if (partList.get(position).getAudioLink().equalsIgnoreCase("")) {
                CommonUtil.showSnackbarWithDuration(parentLayout, "No media available.", true);
            } else {
                if (NetworkChecker.getInstance(BarcodeAudioDetail.this).isOnline()) {
                    // The loading dialog shown here is dismissed by the player listener on
                    // STATE_READY or on an error; the old player is released first so only one
                    // stream plays at a time.
                    instructionText.setText(partList.get(position).getInstructions());
                    CommonUtil.showLoading(BarcodeAudioDetail.this, null, "", false, false);
                    releasePlayer();
                    playMedia(partList.get(position).getAudioLink());
                } else {
                    CommonUtil.showSnackbarWithDuration(parentLayout, "Please check your internet connection", true);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 8777 carrying "pos" moves on; a cancelled video leaves its
        // row unplayed. For example, pos 2 sets partIndex to 2, marks row 2 played and offers row
        // 3.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 8777) {
                // Returned from the video player: mark that part played and move on
                if (data.hasExtra("pos")) {
                    partIndex = data.getIntExtra("pos", 0);
                    playNextPart();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation; only the Yes button finishes the activity, and No just closes the
        // dialog.
        CommonUtil.showDualButtonDialog(BarcodeAudioDetail.this, "", "Do you want to exit?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.dismissAlertDialog();
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.dismissAlertDialog();
                    }
                }, 2, "Yes",
                "No", 0);
    }

    /**
     * On a connectivity change while offline, it clears open dialogs, including the loading
     * dialog, and pauses; coming back online only logs, so the user has to press play again.
     * Errors are logged instead of thrown.
     */
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!NetworkChecker.getInstance(BarcodeAudioDetail.this).isOnline()) {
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

    /**
     * Runs when the player reports STATE_ENDED. The part counts as finished when less than one
     * second remains: for a duration of 60000 ms and a position of 59400 ms the gap is 600, so the
     * button is disabled and the next part starts. When offline, it pauses instead and the row
     * stays unplayed.
     */
    private void refreshPlayerState() {
        if (NetworkChecker.getInstance(BarcodeAudioDetail.this).isOnline()) {
            playPauseButton.setImageResource(R.drawable.ic_audio);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "media player", "d=" + player.getDuration() + " c=" + player.getCurrentPosition());
            if (partAdapter != null && player.getDuration() - player.getCurrentPosition() < 1000) {
                playPauseButton.setEnabled(false);
                playNextPart();
            }
        } else {
            pausePlayback();
        }
    }

    private void pausePlayback() {
        if (player == null)
            return;

        // Acts only while playing, so the receiver and onPause can both call this without
        // clashing.
        if (isPlaying) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "IsPlay", 1 + "");
            playPauseButton.setImageResource(R.drawable.ic_audio);
            player.setPlayWhenReady(false);
            isPlaying = false;
        }
    }

    private void togglePlayPause() {
        if (player == null)
            return;

        // Resuming restarts the progress loop, because the loop stops itself as soon as isPlaying
        // is false.
        if (isPlaying) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "IsPlay", 1 + "");
            playPauseButton.setImageResource(R.drawable.ic_audio);
            player.setPlayWhenReady(false);
            isPlaying = false;
        } else {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "IsPlay", 2 + "");
            playPauseButton.setImageResource(R.drawable.ic_barcode_pause);
            player.setPlayWhenReady(true);
            isPlaying = true;
            startProgressUpdates();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connectivity broadcasts are received only while the activity is in the foreground.
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, filter);
    }

    @Override
    protected void onPause() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "pause");
        CommonUtil.dismissDialogs();
        pausePlayback();
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the exception is caught and printed.
        try {
            unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending progress updates before the player is released and nulled.
        mHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean response = false;
        switch (id) {
            // The toolbar's up arrow leads to the same exit confirmation as the back button.
            case android.R.id.home:
                onBackPressed();
                CommonUtil.hideKeyboard(BarcodeAudioDetail.this);
                response = true;
                break;
        }

        if (response) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The seek bar counts whole seconds. The runnable runs again every 300 ms only while a player
     * exists and isPlaying is true. For a duration of 125000 ms at position 30500 it sets max 125
     * and progress 30, and shows formatTime(94500), which is "01:34".
     */
    private void startProgressUpdates() {
        seekBar.setProgress(0);
        seekBar.setMax(0);
        // The cast applies before the division, so the duration becomes an int first and is then
        // cut down to whole seconds.
        seekBar.setMax((int) player.getDuration() / 1000);
        mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (player != null && isPlaying) {
                    seekBar.setMax(0);
                    int duration = (int) player.getDuration();
                    int pos = (int) player.getCurrentPosition();
                    seekBar.setMax(duration / 1000);
                    int currentProgress = pos / 1000;
                    seekBar.setProgress(currentProgress);
                    // seekDuration is assigned in setupPlayer, which initPlayer calls before
                    // playMedia starts this loop.
                    seekDuration.setText(formatTime(duration - pos));
                    mHandler.postDelayed(this, 300);
                }
            }
        });
    }

    /**
     * Builds an ExoPlayer pipeline from the link after passing it through BetterThink.serverUrl.
     * One extractor sample source, buffering up to 2 MiB, feeds both a video and an audio
     * renderer, so the same code can handle audio-only or video streams.
     */
    private void initPlayer(String studioVideo) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "initplayer", "calling here");
        DefaultAllocator allocator = new DefaultAllocator(250 * 1000);
        DefaultUriDataSource dataSource = new DefaultUriDataSource(this, null, "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.11; rv:40.0) Gecko/20100101 Firefox/40.0");
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(BetterThink.serverUrl(studioVideo)), dataSource, allocator, 2 * 1024 * 1024);
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(BarcodeAudioDetail.this, sampleSource, MediaCodecSelector.DEFAULT, 1);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);
        player = ExoPlayer.Factory.newInstance(300 * 1000);
        player.prepare(videoRenderer, audioRenderer);
        player.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ExoPlaybackException", "" + error.getMessage());
                CommonUtil.dismissDialogs();
                // The loading dialog is removed and a message shown, but the row is not marked
                // played, so the user can tap it again.
                CommonUtil.showSnackbarWithDuration(parentLayout, "Unable to play audio.", true);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended
                switch (playbackState) {
                    case 1:
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "buffering ", "STATE_IDLE");
                        break;
                    case 3:
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "buffering ", "STATE_BUFFERING");
                        break;
                    case 4:
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "buffering ", "STATE_READY");
                        // STATE_READY is the point where the loading dialog opened in
                        // onCircleClick goes away.
                        CommonUtil.dismissDialogs();
                        break;
                    case 5:
                        playPauseButton.setImageResource(R.drawable.ic_audio);
                        isPlaying = false;
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "buffering ", "STATE_ENDED");
                        // STATE_ENDED resets the button and flag, then refreshPlayerState decides
                        // whether to move on to the next part.
                        refreshPlayerState();
                        break;
                    case 2:
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "buffering ", "STATE_PREPARING");
                        break;
                    default:
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "buffering", "buffering");
                        break;
                }
            }

            @Override
            public void onPlayWhenReadyCommitted() {

            }

        });
        // Playback starts from the beginning; setupPlayer must come after player is assigned
        // because setupSeekBar reads its duration.
        player.seekTo(0);
        setupPlayer();
    }

    /**
     * Because autoPlay is true, the new player starts right away and the progress loop begins.
     */
    private void playMedia(String url) {
        initPlayer(url);
        if (autoPlay && null != player) {
            player.setPlayWhenReady(true);
            isPlaying = true;
            startProgressUpdates();
        }
    }

    /**
     * Turns milliseconds into m:ss or h:mm:ss. For example, 3725000 becomes 3725 s and gives
     * "1:02:05", while 94500 gives "01:34". Integer division rounds toward zero, and negative
     * parts are clamped, so -1500 shows "00:00".
     */
    private String formatTime(int timeMs) {
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (seconds < 0)
            seconds = 0;
        if (minutes < 0)
            minutes = 0;
        if (hours < 0)
            hours = 0;
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private void playNextPart() {
        // The size check keeps a stale partIndex from going past the end of the list. The row is
        // marked played in memory, in the database and in the adapter.
        if (null != partAdapter && null != partList && partList.size() > partIndex) {
            partList.get(partIndex).setPlayed(1);
            updatePlayedFlag(partList.get(partIndex).getId(), 1);
            partAdapter.markAnswered(partIndex);
            if (partList.size() > partIndex + 1) {
                // Type 1 rows are the part rows written by insertAudioRows, so each new part waits
                // for a Yes, and No closes the screen. Type 2 question rows follow on without
                // asking. With rows [part, q, q, part], finishing index 2 opens the dialog for
                // index 3.
                if (partList.get(partIndex + 1).getType() == 1) {
                    CommonUtil.showDualButtonDialog(BarcodeAudioDetail.this, "", "Do you want to continue to the next part?", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtil.dismissAlertDialog();
                                    partAdapter.setAutoClick(partIndex + 1, true);
                                    partAdapter.refresh();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtil.dismissAlertDialog();
                                    finish();
                                }
                            }, 2, "Yes",
                            "No", 0);
                } else {
                    partAdapter.setAutoClick(partIndex + 1, true);
                    partAdapter.refresh();
                }
            } else {
                // After the last row there is nothing left to play, so the section check runs
                // instead.
                partAdapter.refresh();
                markSectionCompleted();
            }
        }
    }

    private void setupPlayer() {
        setupPlayButton();
        setupSeekBar();
        seekDuration = findViewById(R.id.seek_duration);
    }

    private void setupPlayButton() {
        // Shows the pause icon because playMedia starts playback right after this setup.
        playPauseButton.setImageResource(R.drawable.ic_barcode_pause);
        playPauseButton.requestFocus();
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupSeekBar() {
        // Returning true consumes every touch, so the bar cannot be dragged with a finger.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        seekBar.requestFocus();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return;
                }
                // A change made by the user seeks to that many seconds, times 1000 for
                // milliseconds.
                player.seekTo(progress * 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBar.setMax(0);
        seekBar.setMax((int) player.getDuration() / 1000);
    }

    /**
     * Setting player to null makes the null checks in the progress loop, pausePlayback and
     * togglePlayPause skip their work. Exceptions from release are logged, not thrown.
     */
    public void releasePlayer() {
        try {
            if (player == null) {
                return;
            }
            player.removeListener(BarcodeAudioDetail.this);
            player.release();
            player = null;
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "releaseExoPlayer e" + e.toString());
        }
    }

    /**
     * These empty implementations meet the interface; the working callbacks are on the anonymous
     * listener in initPlayer.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    /**
     * Seeds rows only when none exist for this section, test and user, so reopening keeps earlier
     * played flags. Each part becomes a type 1 row with part_no i+1, followed by one type 2 row
     * per entry in ques_arr with the same part_no and instruction. For example, a first part with
     * three questions gives rows 1,2,2,2. All rows are built before any insert, so a missing JSON
     * key stops the method before anything is written.
     */
    public void insertAudioRows() {
        try {
            // testId and userId are quoted by sqlLiteral, and the int sectionNo is wrapped in
            // quotes directly.
            int count = database.countRows("audio_table", "section_no = '" + sectionNo + "' AND test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId));
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "count=" + count);
            if (count <= 0) {
                JSONArray partArray = new JSONArray(mainArray);
                List<ContentValues> rows = new ArrayList<>();
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "main_arr length=" + partArray.length());
                for (int i = 0; i < partArray.length(); i++) {
                    JSONObject part = partArray.getJSONObject(i);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "main loop=" + i);
                    String instruction = part.getString("instruction");
                    rows.add(buildContentValues(1, sectionNo, i + 1, testId, userId, instruction, part.getString("audio_link"), part.getString("video_link"), "", 0));
                    JSONArray quesArray = part.getJSONArray("ques_arr");
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "ques_arr length=" + quesArray.length());
                    for (int j = 0; j < quesArray.length(); j++) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "que loop=" + j);
                        JSONObject ques = quesArray.getJSONObject(j);
                        rows.add(buildContentValues(2, sectionNo, i + 1, testId, userId, instruction, ques.getString("audio_link"), ques.getString("video_link"), ques.getString("id"), ques.getInt("ques")));
                    }
                }
                for (ContentValues row : rows) {
                    database.insertRow("audio_table", row);
                }
            } else {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "already inserted");
            }
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "setAudioValues e=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Every new row starts with played 0; part rows pass an empty question id and question number
     * 0.
     */
    public ContentValues buildContentValues(int type, int sec_no, int part_no, String test_id, String user_id, String inst, String audio_link, String video_link, String ques_id, int ques_no) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "setContentValues type=" + type + " sec_no=" + sec_no + " part_no=" + part_no + " test_id=" + test_id + " user_id=" + user_id + " inst=" + inst + " audio_link=" + audio_link
                + " video_link=" + video_link + " ques_id=" + ques_id + " ques_no=" + ques_no);
        final ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("section_no", sec_no);
        values.put("part_no", part_no);
        values.put("test_id", test_id);
        values.put("user_id", user_id);
        values.put("instructions", inst);
        values.put("audio_link", audio_link);
        values.put("video_link", video_link);
        values.put("question_id", ques_id);
        values.put("ques_no", ques_no);
        values.put("played", 0);
        return values;
    }

    /**
     * String.valueOf turns null into the text "null", and sqlEscapeString wraps the value in
     * single quotes, doubling any quotes inside it.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * The count is only logged; the update matches on id no matter what the count is.
     */
    public void updatePlayedFlag(int id, int played) {
        int count = database.countRows("audio_table", "id = '" + id + "'");
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "updateAudioValues", "count=" + count);
        final ContentValues values = new ContentValues();
        values.put("played", played);
        database.updateRecords("audio_table", values, "id = '" + id + "'", null);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "updateAudioValues", "table updated");
    }

    /**
     * Only the first unplayed row matters. A type 1 row waits for the "ready" prompt, and No
     * closes the screen, while a type 2 row is set without asking. Rows of any other type are
     * skipped, and if every row is already played, nothing starts.
     */
    public void startFirstUnplayedPart() {
        for (int i = 0; i < partList.size(); i++) {
            if (partList.get(i).getPlayed() == 0) {
                if (partList.get(i).getType() == 1) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "QADA", "type1 performClick" + i);
                    // An effectively final copy of i so the click listener below can use it.
                    int index = i;
                    CommonUtil.showDualButtonDialog(BarcodeAudioDetail.this, "", "Are you ready to begin?", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtil.dismissAlertDialog();
                                    partAdapter.setAutoClick(index, true);
                                    partAdapter.refresh();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtil.dismissAlertDialog();
                                    finish();
                                }
                            }, 2, "Yes",
                            "No", 0);
                    break;
                } else if (partList.get(i).getType() == 2) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "QADA", "type1 active click" + i);
                    partAdapter.setAutoClick(i, false);
                    partAdapter.refresh();
                    break;
                }
            }
        }
    }

    /**
     * Called after the last row plays. It marks the section done in audio_section_table only when
     * no row of the section is still unplayed. If an earlier row was skipped and still has played
     * 0, the count is at least 1 and no dialog appears.
     */
    public void markSectionCompleted() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "updateSectionValues", "isSecValUpdated=" + sectionUpdated);
        // Right after a completion, the next call resets the flag and returns, so only every other
        // call in a row gets through to the database check.
        if (sectionUpdated) {
            sectionUpdated = false;
            return;
        }
        int count = database.countRows("audio_table", "section_no = '" + sectionNo + "' AND test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId) + " AND played = '0'");
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "updateSectionValues", "count=" + count);
        if (count < 1) {
            final ContentValues values = new ContentValues();
            values.put("played", 1);
            // Unlike the count queries, this update passes its values as bound selection
            // arguments.
            database.updateRecords("audio_section_table", values, "section_no = ? AND test_id = ? AND user_id = ?",
                    new String[]{String.valueOf(sectionNo), String.valueOf(testId), String.valueOf(userId)});
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "updateSectionValues", "table updated");
            sectionUpdated = true;
            CommonUtil.showAlertDialog(BarcodeAudioDetail.this, "", "Section completed, Move to next section?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtil.dismissAlertDialog();
                    finish();
                }
            }, 1);
        }
    }
}
