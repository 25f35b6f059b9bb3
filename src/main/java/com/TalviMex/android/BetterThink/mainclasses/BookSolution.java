/*
 * Shows the answer explanations for a test's questions one at a time, starting from a grid of
 * question numbers built from the test JSON passed in the launching intent. Picking a number, or
 * pressing next or back, sets questionIndex and calls loadQuestionAt, which recolours the
 * navigation, pauses any audio and posts a form request for that question id. The reply comes back
 * through onResult, which renders the returned HTML in the WebView and shows a video button or an
 * audio player when the reply carries links for them. Audio runs on one MediaPlayer whose prepared
 * and preparing flags are shared by the click handler, the pause logic and the listeners, and a
 * Handler redraws the seek bar once a second while it plays.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.QuestionNumberAdapter;
import com.TalviMex.android.BetterThink.model.Question;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.customViews.VideoPlayerExo;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import okhttp3.FormBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSolution extends AppCompatActivity implements QuestionNumberAdapter.QuestionClickListener,View.OnClickListener,
        ApiCallback, View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

    ImageView noNetworkImage;
    RelativeLayout parentLayout;
    RelativeLayout contentView;
    CardView videoLayer;
    private ImageButton playPauseButton;
    private SeekBar seekBar;
    private MediaPlayer mediaPlayer;
    private int audioDuration;
    /**
     * Set only in onPrepared and cleared on error or re-setup, so the play button knows whether it
     * may start or pause directly or must prepare first.
     */
    private boolean audioPrepared;
    /**
     * True between prepareAsync and onPrepared or onError, so repeated taps during buffering do
     * not call setDataSource again on the same player.
     */
    private boolean audioPreparing;
    private TextView seekDuration;
    /**
     * Carries the once-a-second seek bar refresh; onDestroy clears it so no refresh runs against a
     * released player.
     */
    private final Handler handler = new Handler();
    CardView audioLayer;
    /**
     * Only the value 1 enables the play button and pauseAudio; onResult sets it from the reply's
     * player field.
     */
    private int playerMode=0;
    String videoLink;
    String audioLink;
    FloatingActionButton videoFab;
    String data;
    String testId;
    LinearLayout questionContainer;
    ArrayList<Question> questions;
    FormBody.Builder requestParams;
    String requestUrl;
    TextView errorText;
    WebView webView;
    RelativeLayout nextLayer,backLayer;
    /**
     * Zero-based position in questions of the question now shown; it also numbers the HTML, which
     * receives questionIndex + 1.
     */
    int questionIndex;
    CustomTextView nextArrow,backArrow;
    TextView nextText,backText;
    /**
     * Must be true before onBackPressed is used to close the grid, otherwise a back press finishes
     * the activity instead.
     */
    Boolean inQuestionMode=false;
    QuestionNumberAdapter adapter;
    private AppBarLayout appBar;
    private TextView testNameView;
    String html = "";
    CustomTextView optionMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_solution);
        // Missing extras become empty strings so the equalsIgnoreCase checks in
        // showQuestionNumbers cannot hit a null.
        data = getIntent().getStringExtra("data") != null ? getIntent().getStringExtra("data") : "";
        testId = getIntent().getStringExtra("test_id") != null ? getIntent().getStringExtra("test_id") : "";
        initViews();
        showQuestionNumbers();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean flag = false;
        // The toolbar's up arrow is treated exactly like the system back button, so it first
        // closes the grid when the grid is open.
        if (id == android.R.id.home) {
            onBackPressed();
            CommonUtil.hideKeyboard(BookSolution.this);
            flag =  true;
        }
        if (flag) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void initViews() {
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Answer Explanation");
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        contentView = (RelativeLayout) findViewById(R.id.content_view);
        testNameView = (TextView) findViewById(R.id.test_name);
        setupWebView();
        videoFab = (FloatingActionButton) findViewById(R.id.video_fab);
        videoLayer = (CardView) findViewById(R.id.video_layer);
        audioLayer = (CardView) findViewById(R.id.audio_layer);
        questionContainer = (LinearLayout) findViewById(R.id.question_container);
        errorText = (TextView) findViewById(R.id.error_message);
        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        nextText = (TextView) findViewById(R.id.next);
        nextLayer = (RelativeLayout) findViewById(R.id.next_layer);
        nextArrow = (CustomTextView) findViewById(R.id.next_arrow);
        backText = (TextView) findViewById(R.id.back);
        backLayer = (RelativeLayout) findViewById(R.id.back_layer);
        backArrow = (CustomTextView) findViewById(R.id.back_arrow);
        optionMenu = (CustomTextView) findViewById(R.id.optionmenu);
        // The icon font lets these text views draw their glyphs as icons rather than plain
        // letters.
        optionMenu.setFont(CommonUtil.FontType.ICON_FONT,0);
        nextArrow .setFont(CommonUtil.FontType.ICON_FONT,0);
        backArrow.setFont(CommonUtil.FontType.ICON_FONT,0);
        videoLayer.setOnClickListener(this);
        videoFab.setOnClickListener(this);
        nextLayer.setOnClickListener(this);
        backLayer.setOnClickListener(this);
        optionMenu.setOnClickListener(this);

        // The no-network image acts as a retry button that reloads the question at questionIndex.
        noNetworkImage.setOnClickListener(this);
    }

    private void showQuestionNumbers() {
        // With either extra empty, nothing is built and the grid stays hidden, so no question can
        // be opened from this screen.
        if (!testId.equalsIgnoreCase("") && !data.equalsIgnoreCase("")) {
            try {
                // The grid is shown first with the app bar hidden; onBackPressed later reverses
                // this pair of visibilities.
                appBar.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                JSONObject json = new JSONObject(data);
                json.getString("num_ques");
                json.getString("maxscore");
                json.getString("total_time");
                String testName= json.getString("test_name");
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"ques=","s q="+json.getString("qids"));
                // qids arrives as a bare comma-separated list, so brackets are added before
                // parsing; for example 12,15,19 becomes [12,15,19], three entries.
                String qids = "[" + json.getString("qids") + "]";
                JSONArray arr1 = new JSONArray(qids);
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"ques=","arr1="+arr1);
                questions = new ArrayList<Question>();
                // Each id becomes an unselected Question whose list position is the index that
                // adapter clicks and next or back use.
                for (int i = 0; i < arr1.length(); i++) {
                    Question q = new Question();
                    q.setQuestionId(arr1.get(i).toString());
                    q.setSelected(false);
                    questions.add(q);
                }
                LayoutInflater vi = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = vi.inflate(R.layout.question_numbers_view, null);
                RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.ques_recycler);
                ((ImageView) v.findViewById(R.id.close)).setOnClickListener(this);
                ((TextView) v.findViewById(R.id.test_name)).setText(Html.fromHtml(testName));
                // Six numbered cells per row.
                recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
                adapter = new QuestionNumberAdapter(this,questions,false);
                recyclerView.setAdapter(adapter);
                adapter.setListener(this);
                questionContainer.addView(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }




    private void setupAudioPlayer() {

        // On a second call the old bar and countdown are cleared before the new player replaces
        // the old one.
        if(seekBar != null&&seekDuration!=null){
            seekBar.setProgress(0);
            seekDuration.setText("");
        }

        playPauseButton = (ImageButton) findViewById(R.id.ButtonTestPlayPause);
        playPauseButton.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.SeekBarTestPlay);
        // With a maximum of 99, a full-length progress value of 100 lands at the end of the bar.
        seekBar.setMax(99);
        seekBar.setOnTouchListener(this);

        seekDuration = (TextView)findViewById(R.id.seek_duration);
        if (mediaPlayer != null) {
            // The previous player is released before a new one is made, so at most one native
            // player is held.
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        audioPrepared = false;
        audioPreparing = false;
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // Playback begins here rather than on the button tap, because prepareAsync returns before
        // the stream is ready.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                audioPreparing = false;
                audioPrepared = true;
                audioDuration = mp.getDuration();
                mp.start();
                playPauseButton.setImageResource(R.drawable.ic_barcode_pause);
                updateSeekBar();
            }
        });
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion;
        // reset returns the player to idle so a later tap can set the data source again.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                audioPreparing = false;
                audioPrepared = false;
                playPauseButton.setImageResource(R.drawable.ic_audio);
                return true;
            }
        });
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, padding only seconds to two digits and
     * omitting hours when zero; for example 3725000 gives 1, 2 and 5, formatted as 1:2:05, and
     * 65000 gives 1:05.
     */
    public static String formatTime(long millis) {
        int hour = (int) (millis / (60 * 60 * 1000));
        millis = millis % (60 * 60 * 1000);

        int minute = (int) millis / (60 * 1000);
        millis = millis % (60 * 1000);

        int second = (int) millis / 1000;
        String strHour = "";
        if (hour > 0) {
            strHour = hour + ":";
        }

        String strMinute = minute + ":";

        String strSecond = second + "";
        if (second < 10) {
            strSecond = "0" + second;
        }

        String finalTime = strHour + strMinute + strSecond;
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"time","="+finalTime);
        return finalTime;
    }

    /**
     * Progress is the played fraction times 100; at 30000 of 120000 ms the bar shows 25.
     */
    private void updateSeekBar() {
        seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / audioDuration) * 100));

        // Each run posts another run one second later, so the chain keeps going while playing and
        // stops at the first check after pause or completion.
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                @Override
                public void run() {
                    updateSeekBar();
                    // The label counts down the remaining time, not the elapsed time.
                    int timeLeft= audioDuration-mediaPlayer.getCurrentPosition();
                    seekDuration.setText(formatTime(timeLeft));
                }
            };
            handler.postDelayed(notification, 1000);
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        playPauseButton.setImageResource(R.drawable.ic_audio);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Seeking works only while playing; a paused player keeps its position when the bar is
        // dragged.
        if (v.getId() == R.id.SeekBarTestPlay) {
            if (mediaPlayer.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                // Duration is divided by 100 before multiplying; for 120000 ms at progress 25 this
                // gives 1200 × 25 = 30000 ms.
                int playPositionInMillisecconds = (audioDuration / 100) * sb.getProgress();
                mediaPlayer.seekTo(playPositionInMillisecconds);
            }
        }
        // Returning false lets the SeekBar still process the touch and move its thumb.
        return false;
    }



    private void setupWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Clearing the cache and using no-cache mode makes each explanation load fresh rather than
        // from an earlier copy.
        webView.clearCache(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        // Consuming long clicks and disabling them keeps the WebView from opening its text
        // selection on a long press.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);


        // A WebChromeClient lets the page's JavaScript dialogs and progress events be handled
        // inside the WebView.
        WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);


        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    private void loadQuestion(String questionId){
        // A new builder per call, kept in the field so onResult can attach the same parameters to
        // an error report.
        requestParams = new FormBody.Builder();
        requestParams.add("test_id", testId);
        requestParams.add("question_id", questionId);
        requestUrl = "https://services.testprep.example/app/common_services/mode_test_questions.php/question_detail";
        ApiTask task = BetterThink.getInstance().createApiTask();
        // Request code 157 is the only code onResult handles; this activity receives the result as
        // the callback.
        task.configure(this, requestUrl, requestParams, 157, this);

        if (NetworkChecker.getInstance(BookSolution.this).isOnline()) {
            // Old content, the video button and the audio layer are hidden until onResult decides
            // what the new question offers.
            CommonUtil.showLoading(this, task, "Please wait...", false, false);
            contentView.setVisibility(View.GONE);
            videoFab.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            audioLayer.setVisibility(View.GONE);
            task.execute();
        } else {
            // Offline, the no-network image is shown and tapping it retries the same
            // questionIndex.
            contentView.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.VISIBLE);
            CommonUtil.showShortToast(BookSolution.this, "Please check your internet connection");
        }
    }






    @Override
    public void onResult(String resultData, int requestCode, boolean success) {
        // The loading dialog is dismissed before any branch, so it closes on success and on
        // failure alike.
        CommonUtil.dismissDialogs();
        switch (requestCode) {
            case 157:
                if (CommonUtil.isSuccessResponse(resultData)) {
                    try {
                        contentView.setVisibility(View.VISIBLE);
                        JSONObject response = new JSONObject(resultData);
                        // The data field holds a JSON string that is parsed a second time; this
                        // local shadows the intent's data field.
                        JSONObject data = new JSONObject(response.getString("data"));
                        String testName = data.getString("test_name");
                        html = data.getString("html");
                        testNameView.setText(Html.fromHtml(testName));

                        // The video button appears only when the reply has a video link; the link
                        // stays in videoLink for either video click target.
                        if (data.has("video_link")) {
                            videoLink = data.getString("video_link");
                            videoFab.setVisibility(View.VISIBLE);
                        }

                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "audio_link= ", "=" + data.has("audio_link"));
                        if (data.has("audio_link")) {
                            audioLink=data.getString("audio_link");
                            // Spaces are escaped for the URL, so a b.mp3 becomes a%20b.mp3 before
                            // it reaches setDataSource.
                            audioLink=audioLink.replaceAll(" ","%20");
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"audio_link= ", "="+audioLink);
                            // The player is built only when player equals 1; otherwise the audio
                            // layer stays hidden from loadQuestion.
                            if(data.has("player")&&data.getInt("player")==1){
                                playerMode=data.getInt("player");
                                setupAudioPlayer();

                                audioLayer.setVisibility(View.VISIBLE);
                            }
                        }
                        // Puts the question number into the solution HTML
                        html=html.replaceAll("Placeholder",(questionIndex+1)+"");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null base URL loads the HTML as inline text, with no origin
                                // for relative links.
                                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        contentView.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("Something went wrong");
                        CommonUtil.sendErrorReport(BookSolution.this, requestCode, requestParams, resultData, e);
                    }catch (Exception e) {
                        e.printStackTrace();
                        contentView.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("Something went wrong");
                    }
                } else {
                    // The server's own error text is used when it is non-empty, otherwise the
                    // default message appears both on screen and in a snackbar.
                    String errorMessage = "Something went wrong";
                    if (!CommonUtil.getErrorMessage(resultData).isEmpty()) {
                        errorMessage = CommonUtil.getErrorMessage(resultData);
                    }
                    contentView.setVisibility(View.GONE);
                    noNetworkImage.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(errorMessage);
                    CommonUtil.showSnackbarWithDuration(parentLayout, errorMessage, true);
                }
        }
    }



    @Override
    public void onItemClick(View view, int pos) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"itemClicked=","="+pos);
        if(questions!=null&&pos!=-1){
            // The flag is set before onBackPressed so that call only closes the grid and restores
            // the app bar instead of finishing.
            inQuestionMode=true;
            onBackPressed();
            questionIndex=pos;
            loadQuestionAt(pos);
        }
    }

    public void loadQuestionAt(int pos){
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"getQuesByPos","pos="+pos);
        if(questions!=null&&pos!=-1){
            // An empty list leaves the colours and the current page as they are.
            if(questions.size()==0){
                return;
            }
            // Navigation text and arrows take one colour at the list ends and another elsewhere; a
            // one-question list colours both ends alike.
            if(pos==questions.size()-1){
                nextArrow.setTextColor(Color.parseColor("#93b4da"));
                nextText.setTextColor(Color.parseColor("#93b4da"));
            }else {
                nextArrow.setTextColor(Color.parseColor("#157fd2"));
                nextText.setTextColor(Color.parseColor("#157fd2"));
            }
            if(pos==0){
                backArrow.setTextColor(Color.parseColor("#93b4da"));
                backText.setTextColor(Color.parseColor("#93b4da"));
            }else {
                backArrow.setTextColor(Color.parseColor("#157fd2"));
                backText.setTextColor(Color.parseColor("#157fd2"));
            }

            // Audio from the previous question is paused before the new request, since a new
            // player is built only if the reply asks for one.
            pauseAudio();

            // Highlights the cell for pos so the grid shows which question is open when reopened.
            adapter.selectItem(pos);
            loadQuestion(questions.get(pos).getQuestionId());
        }

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent;
        switch (id){
            // Reopens the grid over the page without reloading the question.
            case R.id.optionmenu:
                pauseAudio();
                appBar.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                return;
            case R.id.video_fab:
                if (NetworkChecker.getInstance(BookSolution.this).isOnline()) {
                    intent = new Intent(this,VideoPlayerExo.class);
                    startActivity(intent.putExtra("video_link",videoLink));
                } else {
                    CommonUtil.showSnackbarWithDuration(parentLayout, "Please check your internet connection", true);
                }
                return;
            case R.id.video_layer:
                if (NetworkChecker.getInstance(BookSolution.this).isOnline()) {
                    intent = new Intent(this,VideoPlayerExo.class);
                    startActivity(intent.putExtra("video_link",videoLink));
                } else {
                    CommonUtil.showSnackbarWithDuration(parentLayout, "Please check your internet connection", true);
                }
                return;
            case R.id.next_layer:
                if (NetworkChecker.getInstance(BookSolution.this).isOnline()) {
                    // Next stops at the last index and back stops at 0, so questionIndex stays
                    // within the list.
                    if(questionIndex<questions.size()-1){
                        questionIndex++;
                        loadQuestionAt(questionIndex);
                    }else {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"NEXT","no question found");
                    }
                } else {
                    CommonUtil.showSnackbarWithDuration(parentLayout, "Please check your internet connection", true);
                }
                return;
            case R.id.back_layer:
                if (NetworkChecker.getInstance(BookSolution.this).isOnline()) {
                    if(questionIndex>0){
                        questionIndex--;
                        loadQuestionAt(questionIndex);
                    }else {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"BACK","no question found");
                    }
                } else {
                    CommonUtil.showSnackbarWithDuration(parentLayout, "Please check your internet connection", true);
                }
                return;

            case R.id.no_network:
                if (NetworkChecker.getInstance(BookSolution.this).isOnline()) {
                    loadQuestionAt(questionIndex);
                } else {
                    CommonUtil.showSnackbarWithDuration(parentLayout, "Please check your internet connection", true);
                }
                return;
            case R.id.ButtonTestPlayPause:
                // The button acts only when the current reply set player mode 1.
                if(playerMode==1) {

                    if (NetworkChecker.getInstance(BookSolution.this).isOnline()) {
                        // The first tap starts async preparation and returns; onPrepared then
                        // starts playback, and taps during preparation are ignored.
                        if (!audioPrepared) {
                            if (!audioPreparing) {
                                try {
                                    // The link goes through a URL helper before use, and a failure
                                    // resets the player to idle so the next tap can retry.
                                    mediaPlayer.setDataSource(BetterThink.serverUrl(audioLink));
                                    mediaPlayer.prepareAsync(); // might take long! (for buffering, etc)
                                    audioPreparing = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mediaPlayer.reset();
                                }
                            }
                            return;
                        }
                        // Duration is read again so seek and countdown maths use the prepared
                        // length.
                        audioDuration = mediaPlayer.getDuration();
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            playPauseButton.setImageResource(R.drawable.ic_barcode_pause);
                        } else {
                            mediaPlayer.pause();
                            playPauseButton.setImageResource(R.drawable.ic_audio);
                        }

                        // Restarts the once-a-second refresh after resuming, and draws the final
                        // position once after pausing.
                        updateSeekBar();
                    } else {
                        CommonUtil.showSnackbarWithDuration(parentLayout, "Please check your internet connection", true);
                    }
                }
                return;
            case R.id.close:
                // Called while the grid is open, this closes the grid; before any question was
                // opened, it leaves the screen.
                BookSolution.this.onBackPressed();
                return;
        }

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // The buffered percentage, 0 to 100, is drawn as the bar's secondary progress behind
        // playback.
        seekBar.setSecondaryProgress(percent);
    }



    @Override
    protected void onPause() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"state","pause");
        // Audio does not keep playing while the activity is not in the foreground.
        pauseAudio();
        super.onPause();
    }

    public void pauseAudio(){
        if(playerMode==1) {
            if (mediaPlayer != null) {
                // Resetting a player that is still preparing cancels it, so onPrepared will not
                // start audio after the user moved on; audioPrepared stays false, so the next tap
                // prepares again.
                if (audioPreparing) {
                    mediaPlayer.reset();
                    audioPreparing = false;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseButton.setImageResource(R.drawable.ic_audio);
                    // With the player now paused, this draws one final position and does not
                    // schedule another refresh.
                    updateSeekBar();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending seek bar refresh before the player they read is
        // released.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"state","back press");
        // In question mode a visible grid is closed first; only a second back press tears down the
        // WebView and leaves.
        if (inQuestionMode) {
            if(questionContainer.getVisibility()==View.VISIBLE){
                questionContainer.setVisibility(View.GONE);
                appBar.setVisibility(View.VISIBLE);
                return;
            }
            if (webView != null) {
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
            }
        }
        // Outside question mode, back leaves at once, even while the grid is showing.
        super.onBackPressed();

    }
}
