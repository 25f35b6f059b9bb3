/*
 * Shows the sections of one test, parsed from the JSON passed in the launching intent, and lets
 * the user stream a section's audio here, open its video in a player activity, or open a detail
 * screen. Sections flagged local_track = 1 get one row each in audio_section_table, keyed by test
 * and user, which records whether they were played. Those sections must be played in order and
 * only once. When no tracked row is left unplayed, a request enables solution mode; its result
 * deletes the local records, shows the server message and closes the screen. onCreate reads the
 * extras and binds views, and the first onResume after creation parses the sections and checks
 * solution mode.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import static com.TalviMex.android.BetterThink.util.CommonUtil.LogLevel.ERROR;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.BarcodeAudioAdapter;
import com.TalviMex.android.BetterThink.customViews.VideoPlayerExo;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.model.AudioItem;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.FormBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, media-player, list-item and network callback, so all flows come back to
 * the same fields.
 */
public class BarcodeAudio extends AppCompatActivity implements 
  OnClickListener, OnCompletionListener, BarcodeAudioAdapter.BarcodeActionListener,
  OnPreparedListener, ApiCallback {
  private ImageButton playPauseButton;
  private TextView durationText;
  private MediaPlayer mediaPlayer;
  /**
   * selectedIndex is the list position now playing, read by onCompletion; localTrackCount is how
   * many parsed sections have local_track = 1; durationMs is the track length cached in
   * onPrepared.
   */
  private int selectedIndex, localTrackCount, durationMs;
  private DatabaseManager database;
  private String userId, testId = "";
  private AudioItem currentSection;
  private FormBody.Builder requestParams;
  private ArrayList<AudioItem> sections;
  private BarcodeAudioAdapter audioAdapter;
  private final Handler handler = new Handler();
  /**
   * Static, so it is shared by every instance of this screen; onCreate sets it and the first
   * onResume clears it, so parsing runs once per creation and not on each return from the video or
   * detail screen.
   */
  public static boolean firstLoad;
  private String testName = "";
  /**
   * Raw JSON from the intent extra av_data, holding a data array of sections.
   */
  private String avData = "";

  /**
   * Counts entries whose local_track equals 1; if reading an entry throws, the loop stops and the
   * count so far is returned.
   */
  private int countLocalTracks(JSONArray data) {
    int track = 0;
    try {
      for (int i = 0; i < data.length(); i++) {
        JSONObject OBJ = data.getJSONObject(i);
        if (OBJ.has("local_track") && OBJ.getInt("local_track") == 1) {
          track++;
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return track;
  }

  /**
   * Builds m:ss, or h:m:ss with an hour part, by whole-unit division; for example 3725000 ms gives
   * hours 1, rest 125000, minutes 2, seconds 5, so "1:2:05", and 65000 ms gives "1:05". Only
   * seconds are zero-padded.
   */
  public static String formatTime(long ms) {
    int hours = (int) (ms / 3600000L);
    long rest = ms % 3600000L;
    int minutes = (int) rest / 60000;
    int seconds = (int) (rest % 60000L / 1000L);
    String time = (hours > 0 ? hours+":" : "") +
      + minutes + ":"
      + (seconds < 10 ? "0" + seconds : "" + seconds);
    CommonUtil.logMessage(ERROR, "time", "="+time);
    return time;
  }

  // Quotes a value for use inside a selection string
  private static String quoteSql(String value) {
    // String.valueOf turns a null into the text null; sqlEscapeString then wraps the value in
    // single quotes and doubles any inner quote, so O'Brien becomes 'O''Brien'.
    return DatabaseUtils.sqlEscapeString(String.valueOf(value));
  }

  /**
   * Copies the stored played flags onto the in-memory list and returns that same list.
   */
  private ArrayList<AudioItem> markPlayedSections(ArrayList<AudioItem> sections) {
    String[] columns = new String[]{"section_no", "played"};
    String selection = "test_id = " + quoteSql(testId) + " AND user_id = " + quoteSql(userId);
    Cursor cursor=database.queryTable("audio_section_table", columns, selection, "id");
    if (cursor.getCount()>0) {
      cursor.moveToFirst();

      do {
        int index = cursor.getInt(cursor.getColumnIndex("section_no"));
        int played = cursor.getInt(cursor.getColumnIndex("played"));
        CommonUtil.logMessage(ERROR, "BA", "getSecPlayedList sec_no="+index+" played="+played);

        // section_no is 1-based, so section_no 3 updates index 2; zero or negative numbers map to
        // index 0, and numbers past the list end are skipped.
        int i = index>0 ? index-1 : 0;
        if (sections.size()>i) {
          // Only local-track sections take the stored flag; any other section is forced to 0.
          sections.get(i).setPlayed(sections.get(i).getLocalTrack()==1 ? played : 0);
        }
      } while(cursor.moveToNext());
    }
    cursor.close();

    return sections;
  }

  WebView transcriptWeb;
  /**
   * Swaps the section list for the WebView and renders the section's HTML transcript string
   * directly, with no base URL.
   */
  private void showTranscript(String src) {
    audioRecycler.setVisibility(View.GONE);
    transcriptWeb.setVisibility(View.VISIBLE);
    try {
      transcriptWeb.getSettings().setJavaScriptEnabled(true);
      transcriptWeb.clearCache(true);
      transcriptWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
      transcriptWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      transcriptWeb.getSettings().setAllowFileAccess(true);
      // Returning true consumes the long press, and with long-click disabled this keeps the
      // text-selection menu from opening.
      transcriptWeb.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          return true;
        }
      });
      transcriptWeb.setLongClickable(false);
      transcriptWeb.setWebChromeClient(new WebChromeClient());
      transcriptWeb.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          return true;
        }
      });
      runOnUiThread(new Runnable() {
        public void run() {

          transcriptWeb.loadDataWithBaseURL(null, src, "text/html", "UTF-8", null);
        }
      });
    } catch (Exception ex) {
      ex.printStackTrace();
    }


  }

  /**
   * pos is a 0-based list index; the table is written with pos + 1 to match its 1-based
   * section_no.
   */
  private void onSectionDone(int pos) {
    CommonUtil.logMessage(ERROR, "BA", "doneSection played=1 sec="+pos);

    if (audioAdapter != null && sections != null && sections.size() > pos) {
      // A local-track section is locked once done: the button is disabled, the flag is stored and
      // shown, and solution mode is checked because this may have been the last unplayed section.
      if (sections.get(pos).getLocalTrack() == 1) {
        playPauseButton.setEnabled(false);
        markSectionPlayed(pos+1);
        sections.get(pos).setPlayed(1);
        audioAdapter.updatePlayedCount(pos, 1);

        enableSolutionMode();
      } else {
        // For other sections the loading flag is reused as an "unlocked" marker; onMenuClick shows
        // the transcript only when it is set.
        if (!TextUtils.isEmpty(sections.get(pos).getTranscript())) {
          sections.get(pos).setLoading(true);
          audioAdapter.markDone(pos);
        }
      }
    }
  }

  /**
   * Streams the section's audio from the server address built from its link; prepareAsync returns
   * at once and onPrepared starts playback.
   */
  private void playSection(int pos) {
    if (NetworkChecker.getInstance(this).isOnline()) {
      CommonUtil.showLoading(this, null,"Please wait...",false,false);

      audioLayer.setVisibility(View.VISIBLE);
      try {
        // Any earlier player is released before a new one is made, so only one holds the media
        // resources.
        if (mediaPlayer != null) {
          mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setDataSource(BetterThink.serverUrl(sections.get(pos).getAudioLink()));
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.prepareAsync();
      } catch (Exception e) {
        e.printStackTrace();
        // A failure in setup would never reach onPrepared, so the loading dialog is dismissed
        // here.
        CommonUtil.dismissDialogs();
      }
    } else {
      audioLayer.setVisibility(View.GONE);
      pausePlayback();
      CommonUtil.showSnackbarWithDuration(parentLayout, "Please check your internet connection", true);
    }

  }

  /**
   * Runs only when the test has local tracks and none of this user's rows for the test are still
   * unplayed; an empty table also counts as none unplayed.
   */
  private void enableSolutionMode() {
    if (localTrackCount <= 0) {
      return;
    }

    String selection = "test_id = " + quoteSql(testId) + " AND user_id = " + quoteSql(userId) + " AND played = '0'";
    int count = database.countRows("audio_section_table", selection);
    CommonUtil.logMessage(ERROR, "BA", "onResume count="+count);
    if (count > 0) {
      return;

    }

    if (NetworkChecker.getInstance(BarcodeAudio.this).isOnline()) {
      requestParams = new FormBody.Builder();
      requestParams.add("testid", testId);
      requestParams.add("beta_id", PreferenceHelper.getString(BarcodeAudio.this, "beta_id"));

      ApiTask apiTask = BetterThink.getInstance().createApiTask();
      apiTask.configure(BarcodeAudio.this,
        "https://api.learning.example/app/common_services/mode_test_questions.php/enable_solution",
        requestParams, 178, BarcodeAudio.this);
      CommonUtil.showLoading(BarcodeAudio.this, apiTask, "Please wait...",false,false);
      apiTask.execute();
    } else {
      // Offline, the user cannot go on, so the alert's button also closes the screen.
      CommonUtil.showAlertDialogWithStyle(
        BarcodeAudio.this, "","Please check your internet connection",
        new OnClickListener() {
          public void onClick(View v) {
            CommonUtil.dismissAlertDialog();
            BarcodeAudio.this.finish();
          }
        }, 1, 0
      );
    }
  }

  RelativeLayout parentLayout;
  RecyclerView audioRecycler;
  RelativeLayout audioLayer;
  TextView questionTitle;
  /**
   * Needs setContentView to have run, since every view is looked up by id.
   */
  private void bindViews() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle(testName);

    parentLayout = (RelativeLayout) findViewById(R.id.parent);
    audioRecycler = (RecyclerView) findViewById(R.id.audio_recycler);
    audioLayer = (RelativeLayout) findViewById(R.id.audio_layer);
    questionTitle = (TextView) findViewById(R.id.ques_title);

    transcriptWeb = (WebView) findViewById(R.id.transcript_web);
    bindPlayer();
  }

  /**
   * durationText is null on the first bind, so only a later rebind clears the old time text.
   */
  private void bindPlayer() {
    if (durationText != null) {
      durationText.setText("");
    }
    playPauseButton = (ImageButton) findViewById(R.id.play_pause);
    playPauseButton.setOnClickListener(this);
    durationText = (TextView) findViewById(R.id.seek_duration);
  }

  /**
   * While playing, posts a runnable each second that first reschedules itself and then shows the
   * remaining time; once playback is paused the isPlaying check fails and the chain stops. For
   * example, with 180000 ms total and position 45000 it shows "2:15".
   */
  private void scheduleProgressUpdate() {
    if (mediaPlayer.isPlaying()) {
      Runnable updater = new Runnable() {
        @Override
        public void run() {
          scheduleProgressUpdate();

          int time = durationMs - mediaPlayer.getCurrentPosition();
          String progress = formatTime(time);
          durationText.setText(progress);
        }
      };

      handler.postDelayed(updater, 1000); // 1 second
    }
  }

  /**
   * Builds a new row for a local-track section with played set to 0; index is the 1-based section
   * number.
   */
  public ContentValues buildSectionValues(int index, String testId, String userId, String audioUrl, String videoUrl) {
    CommonUtil.logMessage(ERROR, "BAD", "setContentValues sec_no="+index+" test_id="+testId+" user_id="+userId
      +" audio_link="+audioUrl+" video_link="+videoUrl);
    ContentValues values = new ContentValues();
    values.put("section_no", index);
    values.put("test_id", testId);
    values.put("user_id", userId);
    values.put("audio_link", audioUrl);
    values.put("video_link", videoUrl);
    values.put("played", 0);

    return values;
  }

  @Override
  public void onMenuClick(View view, int position) {
    CommonUtil.logMessage(ERROR, "menuIconClicked", "position="+position+" transcript="+sections.get(position).getTranscript());
    if (NetworkChecker.getInstance(BarcodeAudio.this).isOnline()) {
      // The transcript opens only once onSectionDone has set the loading flag for this section.
      if (sections.get(position).isLoading()) {
        showTranscript(sections.get(position).getTranscript());
      }
    } else {
      CommonUtil.showSnackbarWithDuration(parentLayout, "Please check your internet connection", true);
    }
  }

  @Override
  public void onResult(String result, int requestCode, boolean success) {
    CommonUtil.dismissDialogs();
    JSONObject jsonObject;
    String message = "";
    try {
      jsonObject = new JSONObject(result);
      if (jsonObject.getInt("success") == 1) {
        database.deleteAudioRecords(testId, userId);
      }
    } catch (Exception e) {
      CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BA-result", "e="+e.toString());
    }
    message = CommonUtil.getErrorMessage(result);
    CommonUtil.showAlertDialogWithStyle(this, "", message, new OnClickListener() {
      public void onClick(View v) {
        CommonUtil.dismissAlertDialog();
        BarcodeAudio.this.finish();
      }
    }, 1, 0);
  }

  /**
   * Rebuilds the section list from the data array and attaches a new adapter; an empty array
   * leaves the list and adapter untouched.
   */
  public void parseSections(String result) {
    try {
      CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setResult", "av_data="+result);
      JSONObject js = new JSONObject(result);
      JSONArray dataArr = js.getJSONArray("data");
      CommonUtil.logMessage(ERROR, "setResult", "data="+dataArr.toString());
      CommonUtil.logMessage(ERROR, "setResult", "dataL="+dataArr.length());

      if (dataArr.length()>0) {
        sections = new ArrayList<>();
        localTrackCount = countLocalTracks(dataArr);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setResult", "localTrackCount="+localTrackCount);

        for (int i = 0; i < dataArr.length(); i++) {
          JSONObject OBJ = dataArr.getJSONObject(i);
          currentSection = new AudioItem();
          currentSection.setId(OBJ.has("id") ? OBJ.getString("id") : "");
          // ques_title and html are read without a has check, so an entry lacking either throws;
          // the catch below then leaves the list partly built and no adapter set.
          currentSection.setQuestionTitle(OBJ.getString("ques_title"));
          currentSection.setText(OBJ.has("text")?OBJ.getString("text"):"");
          currentSection.setAudioLink(OBJ.has("audio_link")?OBJ.getString("audio_link"):"");
          currentSection.setVideoLink(OBJ.has("video_link")?OBJ.getString("video_link"):"");
          currentSection.setLoading(false);
          currentSection.setTranscript(OBJ.getString("html"));
          String parseMainArr = "";
          // An empty main_arr is stored as an empty string, so onItemClick treats it as having no
          // detail screen.
          if (OBJ.has("main_arr")) {
            JSONArray mainArr = OBJ.getJSONArray("main_arr");
            if (mainArr.length()>0) {
              parseMainArr = mainArr+"";
            }
          }
          currentSection.setMainArray(parseMainArr);
          currentSection.setPlayed(0);
          if (OBJ.has("local_track") && OBJ.getInt("local_track") == 1) {
            CommonUtil.logMessage(ERROR, "BA", "local track 1");
            currentSection.setLocalTrack(OBJ.getInt("local_track"));
            String selection = "test_id = " + quoteSql(testId) + " AND user_id = " + quoteSql(userId);
            int count = database.countRows("audio_section_table", selection);
            CommonUtil.logMessage(ERROR, "BA", "count="+count);
            // The row count is read again for each entry, so on first launch each local track adds
            // a row until the table holds localTrackCount rows. For example, with 3 local tracks
            // and an empty table, counts 0, 1 and 2 each insert; on a later launch the count is 3
            // and nothing is inserted.
            if (localTrackCount > count) {
              database.insertRow("audio_section_table", this.buildSectionValues(i+1, testId, userId,
                OBJ.has("audio_link") ? OBJ.getString("audio_link") : "",
                OBJ.has("video_link") ? OBJ.getString("video_link") : ""));
            }
          }
          sections.add(currentSection);
        }
        // Stored played flags are applied after the loop so the adapter shows saved progress.
        sections = markPlayedSections(sections);
        audioAdapter = new BarcodeAudioAdapter(this, sections);
        audioRecycler.setAdapter(audioAdapter);
        audioRecycler.setLayoutManager(new LinearLayoutManager(this));
        audioAdapter.setListener(this);
      }

    } catch (JSONException e) {
      CommonUtil.logMessage(ERROR, "setResult", "JSONException="+e.toString());
      e.printStackTrace();

    } catch (Exception e) {
      CommonUtil.logMessage(ERROR, "setResult", "Exception="+e.toString());
      e.printStackTrace();

    }
  }

  @Override
  public void onItemClick(View view, int position) {

    // A position of -1 means no valid adapter position, so the click is ignored.
    if (position == -1) {
      return;
    }

    OnClickListener alertButtonClickListener;

    String message = "";
    // A local-track section before this one that is still unplayed blocks it, which enforces
    // playing in order.
    if (position > 0 && sections.get(position-1).getLocalTrack() == 1
      && sections.get(position-1).getPlayed() == 0) {
      alertButtonClickListener = new OnClickListener() {
        public void onClick(View v) {
          CommonUtil.dismissAlertDialog();
        }
      };
      message = "The section can only be played sequentially.";
      CommonUtil.showAlertDialogWithStyle(
        this, "", message,
        alertButtonClickListener, 1, 0);
    } else if (sections.get(position).getLocalTrack() == 1
      && sections.get(position).getPlayed() == 1) {
      alertButtonClickListener = new OnClickListener() {
        public void onClick(View v) {
          CommonUtil.dismissAlertDialog();
        }
      };
      message = "You have already listened this section";
      CommonUtil.showAlertDialogWithStyle(
        this, "", message,
        alertButtonClickListener, 1, 0);
    } else {

      selectedIndex = position;

      // Media type is chosen by priority: a video link first, then an audio link, then a main_arr
      // for the detail screen, else a message.
      if (!sections.get(position).getVideoLink().equalsIgnoreCase("")) {
        if (NetworkChecker.getInstance(BarcodeAudio.this).isOnline()) {

          // Request code 8777 with pos lets onActivityResult mark the section done when the player
          // returns RESULT_OK.
          startActivityForResult(
            new Intent(this, VideoPlayerExo.class)
              .putExtra("video_link", sections.get(position).getVideoLink())
              .putExtra("isCloseAfterCompletion", true)
              .putExtra("pos", position)
            , 8777);
        } else {
          CommonUtil.showSnackbarWithDuration(parentLayout, "Please check your internet connection", true);
          return;
        }
      } else if (!sections.get(position).getAudioLink().equalsIgnoreCase("")) {
        playPauseButton.setEnabled(true);
        if (NetworkChecker.getInstance(BarcodeAudio.this).isOnline()) {
          questionTitle.setText(sections.get(position).getText());
          stopAndReset();
          // Audio returns early so the player layer that playSection makes visible stays shown;
          // the other branches fall through and hide it.
          playSection(position);
          return;
        } else {
          CommonUtil.showSnackbarWithDuration(parentLayout, "Please check your internet connection", true);
          return;
        }
      } else if (!sections.get(position).getMainArray().equalsIgnoreCase("")) {
        // sec_no is passed 1-based, matching the stored section numbers.
        startActivity(
          new Intent(this, BarcodeAudioDetail.class)
            .putExtra("sec_name", sections.get(position).getText())
            .putExtra("sec_no", position + 1)
            .putExtra("test_id", testId)
            .putExtra("main_arr", sections.get(position).getMainArray())
        );
      } else {
        CommonUtil.showSnackbarWithDuration(parentLayout, "No media available.", true);
        return;
      }
      audioLayer.setVisibility(View.GONE);
    }
  }

  /**
   * i is the 1-based section number; the played flag in audio_section_table is set to 1 only when
   * audio_table has no matching unplayed row for this section, test and user.
   */
  public void markSectionPlayed(int i) {
    String condition = "section_no = '" + i + "' AND test_id = " + quoteSql(testId) + " AND user_id = " + quoteSql(userId) + " AND played = '0'";
    int count = database.countRows("audio_table", condition);

    CommonUtil.logMessage(ERROR, "updateSectionValues", "count="+count);
    if (count<1) {
      ContentValues sectionValues = new ContentValues();
      sectionValues.put("played", 1);

      condition = "section_no = '" + i + "' AND test_id = " + quoteSql(testId) + " AND user_id = " + quoteSql(userId);
      database.updateRecords("audio_section_table", sectionValues,
        condition, null);

      CommonUtil.logMessage(ERROR, "updateSectionValues", "table updated");
    }
  }

  @Override
  protected void onActivityResult(int RequestCode, int ResultCode, Intent data) {
    super.onActivityResult(RequestCode, ResultCode, data);
    // Only a successful return counts; a cancelled or failed video leaves the section unplayed.
    if (ResultCode == RESULT_OK) {
      switch (RequestCode) {
        case 8777:
          if (data.hasExtra("pos")) {
            selectedIndex = data.getIntExtra("pos", 0);
            onSectionDone(selectedIndex);
          }
          break;

        default:
          CommonUtil.logMessage(ERROR, "BA", "default");
          break;
      }
    }
  }

  @Override
  public void onBackPressed() {
    // The first back press closes an open transcript; the next one destroys the WebView and leaves
    // the screen.
    if (transcriptWeb.isShown()) {
      transcriptWeb.setVisibility(View.GONE);
      audioRecycler.setVisibility(View.VISIBLE);
    } else {
      if (transcriptWeb != null) {
        transcriptWeb.stopLoading();
        transcriptWeb.removeAllViews();
        transcriptWeb.destroy();
      }
      super.onBackPressed();
      overridePendingTransition(android.R.anim.slide_in_left,
        android.R.anim.slide_out_right);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.play_pause:
        if (NetworkChecker.getInstance(BarcodeAudio.this).isOnline()) {
          // The play/pause button works only online because the audio is streamed.
          togglePlayback();
        } else {
          CommonUtil.showSnackbarWithDuration(parentLayout, "Please check your internet connection", true);
        }
        break;
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    if (NetworkChecker.getInstance(BarcodeAudio.this).isOnline()) {
      playPauseButton.setImageResource(R.drawable.ic_audio);
      CommonUtil.logMessage(ERROR, "media player", "d=" + mediaPlayer.getDuration() +
        " c=" + mediaPlayer.getCurrentPosition());
      // A section counts as finished only when under 1000 ms of the track remain; for example,
      // duration 120000 and position 119500 leaves 500, so it is marked done, while a stop at
      // 60000 is not.
      if (audioAdapter != null && mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() < 1000) {
        onSectionDone(selectedIndex);
      }
    } else {
      // Offline, the player is paused instead of marking the section.
      pausePlayback();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the coming onResume sees a first load.
    firstLoad = true;
    super.onCreate(savedInstanceState);
    database = CommonUtil.getDatabase(this);
    setContentView(R.layout.barcode_audio);
    // Keeps the screen on while this screen is shown so playback is not cut off by sleep.
    getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    userId = PreferenceHelper.getString(this, "beta_id");
    testName = getIntent().getStringExtra("test_name");
    testId = getIntent().getStringExtra("test_id");
    avData = getIntent().getStringExtra("av_data");
    bindViews();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int i = item.getItemId();
    boolean flag;
    if (i == android.R.id.home) {
      flag = true;
      // Home goes through onBackPressed so it too closes an open transcript first.
      onBackPressed();
      CommonUtil.hideKeyboard(BarcodeAudio.this);
    } else {
      flag = false;
    }

    if (flag) {
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onPause() {
    CommonUtil.logMessage(ERROR, "state", "pause");
    CommonUtil.dismissDialogs();

    // Playback pauses whenever the screen leaves the foreground.
    pausePlayback();
    super.onPause();
    try {
      // Exceptions from unregistering the receiver are caught and logged.
      unregisterReceiver(connectivityReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onDestroy() {
    // Pending progress runnables are removed before the player is released so none reads a
    // released player.
    handler.removeCallbacksAndMessages(null);
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    super.onDestroy();
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    CommonUtil.logMessage(ERROR, "onPrepared", "=onPrepared");
    CommonUtil.dismissDialogs();

    // The duration is cached here for the remaining-time display, then togglePlayback starts the
    // now idle player.
    durationMs = mediaPlayer.getDuration();

    togglePlayback();
  }

  @Override
  protected void onResume() {
    CommonUtil.logMessage(ERROR, "onResume", "onResume");
    super.onResume();
    // The receiver is registered on each resume and unregistered in onPause, so it is active only
    // while the screen is in the foreground.
    registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    if (firstLoad) {
      firstLoad = false;
      if (avData!=null){
        parseSections(avData);
      }
      enableSolutionMode();
    }
  }

  // Reset the mediaplayer if needed
  public void stopAndReset() {
    // Acts only while playing; reset returns the player to its idle state before playSection
    // replaces it.
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      mediaPlayer.reset();
      playPauseButton.setImageResource(R.drawable.ic_barcode_pause);
    }
  }

  // Play or pause, as appropriate
  public void togglePlayback() {
    // Toggles on the current state and swaps the icon to match; progress updates restart only when
    // this leaves it playing.
    if (mediaPlayer != null) {
      if (!mediaPlayer.isPlaying()) {
        mediaPlayer.start();
        playPauseButton.setImageResource(R.drawable.ic_barcode_pause);
      } else {
        mediaPlayer.pause();
        playPauseButton.setImageResource(R.drawable.ic_audio);
      }
      scheduleProgressUpdate();
    }
  }

  public void pausePlayback() {
    // Does nothing when no player exists or it is already paused.
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      playPauseButton.setImageResource(R.drawable.ic_audio);
    }
  }

  // internet connectivity receiver
  BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      try {
        // Losing the connection dismisses dialogs, pauses playback and warns the user; getting it
        // back only logs.
        if (!NetworkChecker.getInstance(BarcodeAudio.this).isOnline()) {
          CommonUtil.dismissDialogs();
          pausePlayback();
          CommonUtil.showSnackbarWithDuration(parentLayout, "Please check your internet connection", true);
          CommonUtil.logMessage(ERROR, "onReceive=", "internet disconnected");
        } else {
          CommonUtil.logMessage(ERROR, "onReceive=", "internet connected");
        }
      } catch (Exception e) {
        CommonUtil.logMessage(ERROR, "Exception=", e.toString());
      }
    }
  };
}
