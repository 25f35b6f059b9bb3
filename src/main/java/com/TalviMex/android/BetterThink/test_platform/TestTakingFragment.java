/*
 * Runs one timed test inside a WebView page, or shows a stored results page when the test id names
 * an .html file. onAttach stores the context and onCreate gets the database, and onViewCreated
 * needs both: it reads the test JSON from the local database, sizes per-question arrays indexed by
 * whole-test position, and in test mode builds a per-second countdown and a start dialog. Buttons,
 * the countdown and dialogs drive the page through javascript: URLs, and a bridge object lets the
 * page call back into this fragment. The shared position fields currentQuestion, currentSection
 * and indexInSection, the answer arrays and the resume_test and resume_question tables let a saved
 * test reopen where it stopped. Speaking and listening questions add audio playback, a recording
 * step, speech recognition and a zipped upload of recordings before the result is calculated.
 */
package com.TalviMex.android.BetterThink.test_platform;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.util2.NetworkMessages;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.network.ReachabilityTask;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.CommonUtil.LogLevel;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.TalviMex.android.BetterThink.util.ZipHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestTakingFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		ReachabilityTask.ReachabilityCallback, RecognitionListener {

	/**
	 * Static, so the running countdown can be reached without this instance; onResult cancels it
	 * and puts a wrapper from newCountDown in its place, and its onFinish makes the page save and
	 * calculate the score.
	 */
	public static CountDownTimer testCountDown;
	public static String testName;
	public static CustomTextView markIcon;
	public static CustomTextView questionTimerView;
	public static CustomTextView testNameView;
	public static CustomTextView scribbleIcon;
	public static CustomTextView optionMenuIcon;
	public static CustomTextView testSubtitleView;
	/**
	 * Seconds still left on the test clock, set from millisUntilFinished / 1000 on each tick; it
	 * is written to test_json as time_to_resume_test and into every resume_test row that
	 * saveAnswer or saveCurrentAnswer writes.
	 */
	public static Long timeLeftSeconds;
	/**
	 * Read from test_json for this test and user; the value "0" stops marking and stops jumping to
	 * another question from the palette, and any other value allows both.
	 */
	public static String enableBackButton;

	/**
	 * Set in onAttach, which runs before onViewCreated; the grid dialog and the first typeface
	 * call read it.
	 */
	Context context;
	public WebView webView;
	public Button nextButton, backButton;
	RelativeLayout rootLayout;
	public RelativeLayout fractionLayout;
	public TextView questionLabel, passageButton, infoText, answerGridButton;
	LinearLayout footerLayout;
	ToggleButton languageToggle;
	public EditText numeratorInput, denominatorInput, descriptiveAnswer;
	View sectionDetailView;
	View questionDetailView;
	ProgressBar loadingBar;
	/**
	 * Obtained in onCreate; onViewCreated queries it at once, so it depends on onCreate having run
	 * first.
	 */
	public DatabaseManager database;
	protected JSONArray sections;
	JSONArray questionArray;
	protected int sectionCount;
	protected int totalQuestions;
	protected int questionsInSection;
	/**
	 * Zero-based index of the shown question across the whole test, used to index every
	 * per-question array below.
	 */
	public int currentQuestion = 0;
	/**
	 * Zero-based section index; loadSection(currentSection) refreshes the shared section fields
	 * from it.
	 */
	public int currentSection;
	/**
	 * Zero-based position inside the current section; with currentSection it must satisfy
	 * currentQuestion = getQuestionOffset(currentSection) + indexInSection.
	 */
	public int indexInSection = 0;
	public int firstQuestionNumber = 0;
	protected int lastQuestionNumber;
	public JSONObject testJson;
	/**
	 * One-based display numbers: questionNumbers[i] is i + 1, so index 4 is shown as question 5.
	 */
	int[] questionNumbers;
	/**
	 * Answer text per question by whole-test index; the string "u" marks an unanswered question
	 * and is what the attempted counts look for.
	 */
	public String[] answersGiven;
	public String[] correctAnswers;
	public boolean[] markedQuestions;
	/**
	 * Result per question in the analysis view: buildQuestionItems shows 0 as unattempted, 1 as a
	 * check and 2 as wrong.
	 */
	public int[] answerStates;
	/**
	 * Seconds spent on each question, raised by one on every countdown tick for the question shown
	 * at that moment.
	 */
	public int[] timeSpent;
	/**
	 * Filled from the section's "correct" value for each of its questions; negativeMarks takes
	 * "incorrect" the same way.
	 */
	protected double[] positiveMarks;
	protected double[] negativeMarks;
	/**
	 * One-based section number per question, so a question in the first section holds 1.
	 */
	int[] sectionNumbers;
	String[] questionIds;
	String[] questionTypes;
	String userId;
	public String testId;
	String localFilePath;
	/**
	 * isReviewMode is set when the test id contains ".html", isTestMode comes from the "boolFlag"
	 * argument, and canSave gates writes to resume_test; saveAnswer and saveCurrentAnswer write
	 * only when both canSave and isTestMode are true.
	 */
	protected boolean isReviewMode = false, isTestMode = false, canSave = true, isHindi = false;
	/**
	 * totalTimeSec starts from the JSON's total_time_in_sec and is replaced by the stored seconds
	 * left when the test is resumed; sectionTimeSec holds the last loaded section's time.
	 */
	protected long totalTimeSec, sectionTimeSec;
	protected int score;
	public int questionType;
	/**
	 * questionType is the current question's ques_type as a number; AudioPlaybackTask sets it, and
	 * Next, collectAnswer and the playback completion handlers branch on it.
	 */
	public String selectedGridValue, gridAnswer = "", currentQuestionId;
	public TextView gridInput1, gridInput2, gridInput3, gridInput4;
	/**
	 * Contents of the four grid boxes shown again when the grid dialog reopens on an answered
	 * question.
	 */
	public String gridText1 = "", gridText2 = "", gridText3 = "", gridText4 = "";
	/**
	 * Raised while the grid reset clears its radio groups, so the check listener ignores those
	 * changes.
	 */
	boolean isUpdatingGrid = false;
	public String language, timeText;
	private MediaPlayer player;
	MediaRecorder recorder;
	int sectionOpenCount = 0;
	public WebView anotherWebView;
	AlertDialog fontDialog;
	public boolean isTimerRunning;
	/**
	 * True until the countdown's first tick, which seeds the resume tables; the Later button sets
	 * it false when saved rows exist.
	 */
	boolean isFirstTick = true;
	String resumeTime;

	ImageView recordingImage;
	AnimationDrawable recordingAnimation = null;
	private int audioDuration = 0;
	/**
	 * While true the progress updater keeps posting itself; stopAllMedia and the type 36
	 * completion handler set it false to end that loop.
	 */
	private boolean isAudioActive = true;
	public boolean hasRecording = false;
	public SeekBar audioSeekBar;
	/**
	 * Folder for this test's recordings, set when the preparation countdown ends; its path also
	 * names the folder that showSubmitDialog zips.
	 */
	String recordingDir = "";
	/**
	 * recordTimer runs for the allowed answer time of a recorded question; passageTimer counts
	 * down the preparation time before recording starts.
	 */
	CountDownTimer recordTimer, passageTimer;
	private AudioPlaybackTask audioTask;
	/**
	 * Counts countdown ticks after the first; when it reaches 1 the saved question position is
	 * restored, and later ticks skip that step.
	 */
	int resumeCounter = 0;
	/**
	 * Placeholders are created early so isShowing and dismiss calls work before the real dialogs
	 * are built; the later builders replace them.
	 */
	public AlertDialog startDialog, submitDialog, exitDialog, sectionDialog;
	public String submitTimestamp;
	boolean footerShown = true;
	/**
	 * answersSerialized is the pipe-joined answer list handed to the page's getAnsValues;
	 * attemptedJson holds the "testattempted" argument in test mode and is empty otherwise.
	 */
	String answersSerialized = "", ttaken_id = "", attemptedJson;
	boolean isRecording = false;
	/**
	 * isSpeaking goes true when speech begins and false when results arrive; while it is true on a
	 * type 36 question, Next is disabled instead of moving on.
	 */
	boolean isSpeaking = false, autoNextOnSpeech = false;
	/**
	 * The first speech recognition hypothesis for the current spoken answer.
	 */
	public String speechResult = "";
	/**
	 * The "resume" object of attemptedJson, keyed by question id; resumeKeys is a fresh key
	 * iterator over it for each question.
	 */
	JSONObject resumeJson;
	Iterator<String> resumeKeys;

	public Chronometer chronometer;
	public SpeechRecognizer speechRecognizer = null;
	ArrayList<String> strings;

	/**
	 * temp_audio is the last resolved audio URL started by playSpeakingAudio, so the same URL is
	 * not restarted; temp_name is its audio_sol name, which checkAudioUpdate compares.
	 */
	private String temp_audio = "", temp_name = "";

	/**
	 * The last speaking-question JSON, replayed by onResume so audio starts again after a pause.
	 */
	private String tempAudJson = "";
	/**
	 * Marks of the section last read by loadSection; since getQuestionOffset and the list builders
	 * also call loadSection, these reflect the most recent call, not always currentSection.
	 */
	Double correctMark;
	double incorrectMark;

	/**
	 * Copied from timeSpent of the current question on each tick; saveCurrentAnswer writes it and
	 * resets it to zero after an update.
	 */
	int questionTimeSpent = 0;

	public TestTakingFragment() {
		CommonUtil.getSdkVersion();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates the layout; all lookups and setup wait for onViewCreated, when the view
		// exists.
		View fragmentView = inflater.inflate(R.layout.testnew, container, false);
		CommonUtil.logMessage(LogLevel.ERROR, "inside", "onCreateView");

		return fragmentView;
	}

	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Lets this fragment add the test menu, which onCreateOptionsMenu inflates only outside
		// review mode and in test mode.
		setHasOptionsMenu(true);
		rootLayout = (RelativeLayout) view.findViewById(R.id.test_view_fragment);
		// Keeps the display awake for the whole timed test.
		rootLayout.setKeepScreenOn(true);

		nextButton = (Button) view.findViewById(R.id.next);
		backButton = (Button) view.findViewById(R.id.back);
		sectionDetailView = view.findViewById(R.id.secquestiondetail);

		audioSeekBar = (SeekBar) view.findViewById(R.id.player_seekbar);
		questionDetailView = view.findViewById(R.id.quequestiondetail);
		optionMenuIcon = (CustomTextView) view.findViewById(R.id.optionmenu);
		questionLabel = (TextView) view.findViewById(R.id.Question);
		RelativeLayout pauseLayout = (RelativeLayout) view.findViewById(R.id.pauselayout);
		loadingBar = (ProgressBar) view
				.findViewById(R.id.progress_web_testhistory);
		webView = (WebView) view.findViewById(R.id.passWeb);
		answerGridButton = (TextView) view.findViewById(R.id.txtanswergrid);
		// Uses the context stored in onAttach, which is already set at this point.
		CommonUtil.setViewTypeface(context, answerGridButton, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
		answerGridButton.setOnClickListener(this);
		chronometer = (Chronometer) view.findViewById(R.id.timer);

		recordingImage = (ImageView) view.findViewById(R.id.recording_image);
		recordingImage.setBackgroundResource(R.drawable.microphone_anim);
		recordingAnimation = (AnimationDrawable) recordingImage.getBackground();
		recordingImage.setVisibility(View.GONE);

		infoText = (TextView) view.findViewById(R.id.info_txt);

		// The host must pass test_id and ttaken_id in the arguments; ttaken_id is later sent with
		// the recording upload.
		testId = getArguments().getString("test_id");
		ttaken_id = getArguments().getString("ttaken_id");

		// The stored user id that, with the test id, selects every row this fragment reads or
		// writes.
		userId = PreferenceHelper.getString(getActivity(), "beta_id");
		// Number of saved answer rows for this test and user; a nonzero count means the test was
		// saved before and its clock resumes from the stored seconds left.
		int timer_countRow = database.countRows("resume_test", "test_id = '" + testId + "' AND user_id = '" + userId + "'");
		enableBackButton = database.getFirstValue("test_json", "enable_back_button", "test_id = '" + testId + "' AND user_id = '" + userId + "'");

		Log.e("CCVV", "EnableBackButton = " + enableBackButton);

		webView.getSettings().setJavaScriptEnabled(true);

		// Once the page has loaded, pushes the whole test JSON, the saved answers and the mark
		// flags into it and only then starts the countdown, so the clock does not run before the
		// question page exists.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Builds one flag per question, e.g. marks [true, false, true] give "1|0|1|"; in
				// review mode the arrays are never built, so this throws and the catch skips
				// straight to hiding the loading bar.
				String markedQues = "";
				try {
					for (int i = 0; i < markedQuestions.length; i++) {

						markedQues += markedQuestions[i] == true ? "1|" : "0|";
					}

					// Whether or not resume rows exist, the page gets the whole test JSON with
					// false as its second argument.
					if (timer_countRow == 0) {
						webView.loadUrl("javascript:getJsonWhole(" + testJson + ",false)");
					} else {
						webView.loadUrl("javascript:getJsonWhole(" + testJson + ",false)");
					}
					// JSONObject.quote turns the pipe-joined answers into a quoted, escaped
					// JavaScript string literal.
					webView.loadUrl("javascript:getAnsValues(" + JSONObject.quote(answersSerialized) + ")");
					webView.loadUrl("javascript:setMarkedQues('" + markedQues + "')");
					testCountDown.start();

				} catch (Exception e) {

				}
				// Runs whether or not the steps above threw, so the spinner never stays on after a
				// load.
				loadingBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
			}
		});
		// Console messages are consumed here; the plain WebChromeClient set further down replaces
		// this client, so this override holds only until then.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cmsg) {
				// Discard the message to avoid flooding the log
				return true;
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber,
										 String sourceID) {
			}
		});

		numeratorInput = (EditText) view.findViewById(R.id.numerator);
		fractionLayout = (RelativeLayout) view.findViewById(R.id.fracans);
		// Software rendering for the page on HONEYCOMB and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		denominatorInput = (EditText) view.findViewById(R.id.denominator);
		markIcon = (CustomTextView) view.findViewById(R.id.mark_question);
		languageToggle = (ToggleButton) view.findViewById(R.id.language);
		// A "lang" value of 2 offers two languages: the toggle is shown, and languageFlag true
		// means English with the Hindi toggle off, false means Hindi with it on.
		if (getArguments().getInt("lang") == 2) {
			languageToggle.setVisibility(View.VISIBLE);
			isHindi = getArguments().getBoolean("languageFlag") == true ? false : true;
			language = getArguments().getBoolean("languageFlag") == true ? "english" : "hindi";
			languageToggle.setChecked(isHindi);
		} else {
			language = "english";
			languageToggle.setVisibility(View.GONE);
		}

		passageButton = (TextView) view.findViewById(R.id.passageViewButton);
		descriptiveAnswer = (EditText) view.findViewById(R.id.descriptiveAns);
		footerLayout = (LinearLayout) view.findViewById(R.id.footerbuttons);
		TextView ansLabel = (TextView) view.findViewById(R.id.answer_status);
		passageButton.setText(Html.fromHtml("<u>Directions/Passage</u>"));
		scribbleIcon = (CustomTextView) view.findViewById(R.id.scribble_pad);
		CommonUtil.setViewTypeface(getActivity(), passageButton, CommonUtil.ViewType.TEXTVIEW,
				CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.setViewTypeface(getActivity(), numeratorInput, CommonUtil.ViewType.EDITTEXT,
				CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.setViewTypeface(getActivity(), denominatorInput, CommonUtil.ViewType.EDITTEXT,
				CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.setViewTypeface(getActivity(), descriptiveAnswer, CommonUtil.ViewType.EDITTEXT,
				CommonUtil.FontType.CALIBRI, 0);

		markIcon.setFont(CommonUtil.FontType.ICON_FONT, 0);
		scribbleIcon.setFont(CommonUtil.FontType.ICON_FONT, 0);
		optionMenuIcon.setFont(CommonUtil.FontType.ICON_FONT, 0);
		// In test mode the action bar is swapped for a custom view whose timer, test name and
		// subtitle views are kept in the static fields; the timer view is later written on every
		// tick.
		isTestMode = getArguments().getBoolean("boolFlag", false);
		if (isTestMode) {
			ViewGroup actionBarLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.actionbar_testplatform, null);
			getSupportBar().setDisplayShowHomeEnabled(false);
			getSupportBar().setDisplayShowTitleEnabled(false);
			getSupportBar().setDisplayHomeAsUpEnabled(true);
			getSupportBar().setDisplayUseLogoEnabled(false);
			getSupportBar().setDisplayShowCustomEnabled(true);
			getSupportBar().setCustomView(actionBarLayout);
			questionTimerView = (CustomTextView) getSupportBar().getCustomView().findViewById(R.id.ques_timer);
			questionTimerView.setFont(CommonUtil.FontType.BEBAS, 0);
			testNameView = (CustomTextView) getSupportBar().getCustomView().findViewById(R.id.test_name_);
			testNameView.setFont(CommonUtil.FontType.CALIBRI, 0);
			testNameView.setSelected(true);
			testSubtitleView = (CustomTextView) getSupportBar().getCustomView().findViewById(R.id.test_subtitle);
			testSubtitleView.setFont(CommonUtil.FontType.CALIBRI, 0);
			testSubtitleView.setSelected(true);
		}
		// All answer inputs start hidden; the back button does nothing until the listeners are
		// attached.
		passageButton.setVisibility(View.GONE);
		fractionLayout.setVisibility(View.GONE);
		descriptiveAnswer.setVisibility(View.GONE);
		backButton.setClickable(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);

		// Exposes a bridge object to the page as interface_obj, through which page script can call
		// into this fragment.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webView.addJavascriptInterface(new JavascriptBridge(getActivity(), this), "interface_obj");
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.clearCache(true);
		webView.getSettings().setAllowFileAccess(true);

		webView.setWebChromeClient(new WebChromeClient());
		// Consuming long presses keeps the page from starting text selection during the test.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.setLongClickable(false);

		// Applies the stored font choice before the page loads; it is applied again once the test
		// is set up.
		applyFontSize();
		// Enable DOM storage, database and app cache for the HTML test page
		webView.getSettings().setDomStorageEnabled(true);
		WebSettings webSettings = webView.getSettings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			try {
				// The storage settings are set through reflection; if any method is missing, the
				// exception is caught and the remaining calls in the block are skipped.
				WebSettings.class.getMethod("setDomStorageEnabled", new Class[] { Boolean.TYPE }).invoke(webSettings, new Object[] { Boolean.TRUE });
				WebSettings.class.getMethod("setDatabaseEnabled", new Class[] { Boolean.TYPE }).invoke(webSettings, new Object[] { Boolean.TRUE });
				WebSettings.class.getMethod("setDatabasePath", new Class[] { String.class }).invoke(webSettings, new Object[] { "/data/data/" + getActivity().getPackageName() + "/databases/" });
				// The app cache limit is given in bytes: 8388608 is 8 × 1024 × 1024, i.e. 8 MiB.
				WebSettings.class.getMethod("setAppCacheMaxSize", new Class[] { Long.TYPE }).invoke(webSettings, new Object[] { 8388608 });
				WebSettings.class.getMethod("setAppCachePath", new Class[] { String.class }).invoke(webSettings, new Object[] { "/data/data/" + getActivity().getPackageName() + "/cache/" });
				WebSettings.class.getMethod("setAppCacheEnabled", new Class[] { Boolean.TYPE }).invoke(webSettings, new Object[] { Boolean.TRUE });

				// Pages loaded from files may read other file URLs but not other origins.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					webSettings.setAllowUniversalAccessFromFileURLs(false);
					webSettings.setAllowFileAccessFromFileURLs(true);
				}
			} catch (NoSuchMethodException e) {
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}

		startDialog = new AlertDialog.Builder(getActivity()).create();
		submitDialog = new AlertDialog.Builder(getActivity()).create();
		exitDialog = new AlertDialog.Builder(getActivity()).create();

		// Consuming every touch keeps the user from dragging the audio bar; its progress moves
		// only from the playback updater.
		audioSeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Seeks the player only for user-made changes, which the touch listener above already
		// blocks.
		audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser && player != null) {
					player.seekTo(progress);
					syncAudioProgress();
				}

			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});

		// Seconds left stored by earlier ticks; replaces the full test time below when resume rows
		// exist.
		resumeTime = database.getFirstValue("test_json", "time_to_resume_test", "test_id = '" + testId + "' AND user_id = '" + userId + "'");
		String[] time = database.queryStrings(false, "resume_test", "time", "test_id = '" + testId + "' AND user_id = '" + userId + "'", "id");

		if (time != null) {
			for (int i = 0; i < time.length; i++) {
			}
		}

		// Marking and the scribble pad are offered only while taking the test.
		if (!isTestMode) {
			markIcon.setVisibility(View.GONE);
			scribbleIcon.setVisibility(View.GONE);
		} else {
			markIcon.setVisibility(View.VISIBLE);
			scribbleIcon.setVisibility(View.VISIBLE);
		}

		if (isTestMode) {
			questionTimerView.setText(timeText);
		}
		if (isTestMode) {
			// Only test mode reads the previously attempted data; outside it attemptedJson stays
			// empty.
			attemptedJson = getArguments().getString("testattempted");
		} else {
			attemptedJson = "";
		}

		// A missing test id shows a message and finishes the host activity.
		if (testId == null || testId.equals("")) {
			CommonUtil.showSnackbar(rootLayout, "Invalid testId found");
			getActivity().finish();
		} else if (testId.contains(".html")) {
			isReviewMode = true;
		}
		// Review mode hides the footer, loads the stored page from the app data folder and returns
		// before any arrays, timers or listeners are set up.
		if (isReviewMode) {
			footerLayout.setVisibility(View.GONE);
			testName = database.getFirstValue("test_list", "test_name", "test_id like '" + testId + "'");
			localFilePath = CommonUtil.getAppDataDir(getActivity()) + File.separator + testId;
			webView.loadUrl("file://" + localFilePath);
			return;
		}
		// Parses the stored test JSON; a parse failure is printed and the fields keep their
		// defaults, so totalQuestions stays 0.
		try {
			String jsonString = database.getFirstValue("test_json", "Jsonstring", "test_id = '" + testId + "' AND user_id = '" + PreferenceHelper.getString(getActivity(), "beta_id") + "'");
			testJson = new JSONObject(jsonString);

			testName = testJson.getString("test_name");
			totalQuestions = testJson.getInt("totalquestions");
			totalTimeSec = testJson.getLong("total_time_in_sec");
			sections = testJson.getJSONArray("sections");
			sectionCount = sections.length();

			// On a resumed test, e.g. resumeTime "1250", the clock restarts from 1250 seconds
			// instead of the full time.
			if (timer_countRow > 0) {
				totalTimeSec = Long.valueOf(resumeTime);
			}

			if (isTestMode) {
				testNameView.setText(testName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Numbering starts at 1, so questionNumbers holds 1..totalQuestions and lastQuestionNumber
		// equals totalQuestions.
		firstQuestionNumber = 1;
		int number = firstQuestionNumber;
		questionNumbers = new int[totalQuestions];
		for (int i = 0; i < questionNumbers.length; i++)
			questionNumbers[i] = number++;

		lastQuestionNumber = questionNumbers[totalQuestions - 1];
		// All per-question arrays share one length and one index: the question's position across
		// the whole test.
		answersGiven = new String[totalQuestions];
		correctAnswers = new String[totalQuestions];
		timeSpent = new int[totalQuestions];
		answerStates = new int[totalQuestions];
		markedQuestions = new boolean[totalQuestions];
		positiveMarks = new double[totalQuestions];
		negativeMarks = new double[totalQuestions];
		sectionNumbers = new int[totalQuestions];
		questionIds = new String[totalQuestions];
		questionTypes = new String[totalQuestions];

		// Both buttons stay disabled until Start Now enables Next or the analysis view does.
		backButton.setEnabled(false);
		nextButton.setEnabled(false);
		// Needs sections and the correctAnswers array, so it runs only after both exist.
		decodeCorrectAnswers();

		if (isTestMode) {
			// The clock starts from the full or resumed time and counts down in one-second steps.
			timeLeftSeconds = totalTimeSec;

			testCountDown = new CountDownTimer((timeLeftSeconds * 1000L), 1000L) {

				@Override
				public void onFinish() {
					backButton.setEnabled(false);
					nextButton.setEnabled(false);
					CommonUtil.showSnackbar(rootLayout, "Your time is over. Evaluate now");
					stopAllMedia();
					if (exitDialog.isShowing())
						exitDialog.dismiss();
					webView.loadUrl("javascript:saveScore()");
					webView.loadUrl("javascript:calculateResult()");
				}

				@Override
				public void onTick(long millisUntilFinished) {

					// Charges this second to the question on screen, e.g. three ticks on question
					// 2 add 3 to timeSpent[2].
					if (currentQuestion < totalQuestions) {
						timeSpent[currentQuestion]++;
					}

					// Lets the page run its own per-second work.
					webView.loadUrl("javascript:timeTicked()");
					questionTimeSpent = timeSpent[currentQuestion];

					// Shows the remaining time and stores it in whole seconds, e.g. 125400 ms left
					// gives 125.
					timeText = CommonUtil.formatDuration(millisUntilFinished);

					questionTimerView.setText(timeText);
					timeLeftSeconds = millisUntilFinished / 1000L;

					// Persists seconds left on every tick, so a closed test resumes from at most
					// about a second later.
					ContentValues testInfo = new ContentValues();
					testInfo.put("time_to_resume_test", timeLeftSeconds);
					database.updateRecords("test_json", testInfo, "test_id = '" + testId + "' AND user_id ='" + userId + "'", null);
					// The first tick of a run seeds the resume state: with no resume_test rows
					// saveAnswer inserts one row per question from the arrays, and a
					// resume_question row starts at section 0, question 0.
					if (isFirstTick) {

						saveAnswer("u", false, "", 0);
						ContentValues values = new ContentValues();
						values.put("user_id", PreferenceHelper.getString(getActivity(), "beta_id"));
						values.put("test_id", testId);

						values.put("ans_counter", 0);
						values.put("section_counter", 0);
						values.put("insection_counter", 0);

						database.insertRow("resume_question", values);
						isFirstTick = false;
					} else {
						// On the second tick resumeCounter becomes 1, and the saved position is
						// restored once; later ticks only count.
						resumeCounter++;
						if (resumeCounter == 1) {
							for (String s : answersGiven) {
							}

							// Restore the saved position of a resumed test
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {

									// Runs 200 ms after that tick and reads the three saved
									// counters from resume_question; for a fresh test they are all
									// 0, so the page stays on the first question.
									int answerCounter = Integer.valueOf(database.getFirstValue("resume_question", "ans_counter", "user_id= '" + userId + "' AND test_id= '" + testId + "'"));
									CommonUtil.logMessage(LogLevel.ERROR, "Answer =", "" + answerCounter);
									int sectionCounter = Integer.valueOf(database.getFirstValue("resume_question", "section_counter", "user_id= '" + userId + "' AND test_id= '" + testId + "'"));
									CommonUtil.logMessage(LogLevel.ERROR, "Section Counter =", "" + sectionCounter);

									int insectionCounter = Integer.valueOf(database.getFirstValue("resume_question", "insection_counter", "user_id= '" + userId + "' AND test_id= '" + testId + "'"));
									CommonUtil.logMessage(LogLevel.ERROR, "Insection Counter =", "" + insectionCounter);

									// The restored position replaces the in-memory one before the
									// page is told about it.
									currentQuestion = answerCounter;
									currentSection = sectionCounter;
									indexInSection = insectionCounter;
									CommonUtil.logMessage(LogLevel.ERROR, "ontick", "ans= " + currentQuestion + " section= " + currentSection + " insection= " + indexInSection);

									if (currentQuestion > 1)
										backButton.setEnabled(false);

									// E.g. currentQuestion 4 in a 20-question test shows "5 of
									// 20".
									questionLabel.setText(questionNumbers[currentQuestion] + " of " + lastQuestionNumber);

									// Selects the section, hands the page the saved counters,
									// renders that question and then applies the language, in that
									// order.
									webView.loadUrl("javascript:questionInSection(" + currentSection + ")");
									webView.loadUrl("javascript:resumeTest(" + currentQuestion + "," + currentSection + "," + indexInSection + ")");
									webView.loadUrl("javascript:questionView(" + currentSection + ", " + indexInSection + ")");
									webView.loadUrl("javascript:toggleLanguage(" + isHindi + ")");
								}
							}, 200L);
						}
					}
				}
			};

			// Before the clock starts, the user chooses between starting now and leaving for
			// later.
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
			View alertView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view, null);
			View titleView = alertView.findViewById(R.id.dialog_view_title);
			titleView.setVisibility(View.GONE);

			TextView alertMesgText = (TextView) alertView.findViewById(R.id.dialog_message);
			Button startButton = (Button) alertView.findViewById(R.id.dialog_pos_btn);
			Button laterButton = (Button) alertView.findViewById(R.id.dialog_neg_btn);

			// Under an hour the formatted duration gets "min(s)", otherwise "hour(s)"; e.g. 1800
			// seconds formats 1800000 ms with "min(s)".
			alertMesgText.setText("Time to complete is "
					+ (totalTimeSec < 3600 ? (CommonUtil.formatDuration((totalTimeSec * 1000)) + " min(s)") : (CommonUtil.formatDuration((totalTimeSec * 1000)) + " hour(s)")));

			startButton.setText("Start Now");
			laterButton.setText("Later");

			alertBuilder.setView(alertView);
			startDialog = alertBuilder.create();
			startDialog.setCanceledOnTouchOutside(false);
			startDialog.setCancelable(false);
			// Later stops the clock, fills the per-question data from the JSON and any saved rows,
			// reads back the stored seconds left, and then finishes the host activity.
			laterButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					testCountDown.cancel();
					startDialog.dismiss();
					// Only with more than one section is the current section loaded first.
					if (sectionCount > 1) {
						if (currentSection < sectionCount) {
							loadSection(currentSection);
						}
					}
					if (currentQuestion < totalQuestions) {
						timeSpent[currentQuestion]++;
					}
					// Every question starts unanswered, unmarked and with answer state 0 before
					// saved rows may replace them.
					for (int i = 0; i < totalQuestions; i++) {
						answersGiven[i] = "u";
						answerStates[i] = 0;
						markedQuestions[i] = false;
					}

					try {
						int k = 0;
						for (int i = 0; i < sectionCount; i++) {
							loadSection(i);
							for (int j = 0; j < questionArray.length(); j++) {
								answersGiven[j] = "u";
								// k walks the whole test while j walks the section, so k is the
								// whole-test index for each question.
								sectionNumbers[k] = i + 1;
								positiveMarks[k] = correctMark;
								// score sums every question's positive mark, e.g. 10 questions at
								// 1.0 and 5 at 2.0 give 20.
								score += positiveMarks[k];
								negativeMarks[k] = incorrectMark;
								questionIds[k] = questionArray.getJSONObject(j).getString("question_id");
								questionTypes[k] = questionArray.getJSONObject(j).getString("ques_type");
								// A saved row for this question means the test was saved before:
								// the whole stored answer and mark columns, ordered by id, replace
								// the arrays.
								Cursor cursor = database.queryTable("resume_test", new String[]{"test_id", "time", "section_no", "answer_given"},
										"test_id = '" + testId + "' AND question_id = '" + questionIds[k] + "' AND user_id = '" + userId + "'", "id");

								if (cursor.getCount() > 0) {
									answersGiven = database.queryStrings(false, "resume_test", "answer_given", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");
									Integer[] queMarked = database.queryInts(false, "resume_test", "is_marked", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");
									for (int i6 = 0; i6 < queMarked.length; i6++) {
										if (queMarked[i6] == 0)
											markedQuestions[i6] = false;
										else
											markedQuestions[i6] = true;
									}

									webView.loadUrl("javascript:setMarkedQues(" + markedQuestions + ")");

									isFirstTick = false;
								}

								if (cursor != null)
									cursor.close();
								k++;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtil.logMessage(LogLevel.ERROR, "Exception raised above", "" + e.toString());
					}

					timeLeftSeconds = Long.parseLong(database.getFirstValue("test_json", "time_to_resume_test", "test_id = '" + testId + "' AND user_id = '" + userId + "'"));

					// The activity closes once the data is read; the saved state stays in the
					// database.
					getActivity().finish();
				}
			});

			// Start loads the test page, whose load handler pushes the data and starts the clock,
			// and then resets the position to the first question and fills the per-question data,
			// restoring saved answers and marks.
			startButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.loadUrl("file:///android_asset/index.html");
					startDialog.dismiss();
					// Asked for here so a test with spoken answers has microphone access before
					// any question needs it.
					askForMicrophone();
					nextButton.setEnabled(true);
					currentSection = 0;
					currentQuestion = 0;
					indexInSection = 0;

					for (int i = 0; i < totalQuestions; i++) {
						answersGiven[i] = "u";
						answerStates[i] = 0;
						markedQuestions[i] = false;
					}
					try {
						int k = 0;
						for (int i = 0; i < sectionCount; i++) {
							loadSection(i);
							for (int j = 0; j < questionArray.length(); j++) {
								answersGiven[j] = "u";
								sectionNumbers[k] = i + 1;
								positiveMarks[k] = correctMark;
								score += positiveMarks[k];
								negativeMarks[k] = incorrectMark;
								questionIds[k] = questionArray.getJSONObject(j).getString("question_id");
								questionTypes[k] = questionArray.getJSONObject(j).getString("ques_type");
								Cursor cursor = database.queryTable("resume_test", new String[]{"test_id", "time", "section_no", "answer_given"},
										"test_id = '" + testId + "' AND question_id = '" + questionIds[k] + "' AND user_id = '" + userId + "'", "id");

								if (cursor.getCount() > 0) {
									answersGiven = database.queryStrings(false, "resume_test", "answer_given", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");
									try {
										// Joins the saved answers for the page, e.g. ["a", "u",
										// "c"] gives "a|u|c" once the trailing pipe is cut; an
										// empty list makes the cut throw, which is caught and
										// logged.
										answersSerialized = "";
										for (int a = 0; a < answersGiven.length; a++) {
											answersSerialized += answersGiven[a] + "|";
										}
										answersSerialized = answersSerialized.substring(0, answersSerialized.length() - 1);
									} catch (Exception e) {
										CommonUtil.logMessage(LogLevel.ERROR, "Exception", "" + e.toString());
									}
									Integer[] queMarked = database.queryInts(false, "resume_test", "is_marked", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");
									for (int i6 = 0; i6 < queMarked.length; i6++) {
										if (queMarked[i6] == 0)
											markedQuestions[i6] = false;
										else
											markedQuestions[i6] = true;
									}
								}
								if (cursor != null)
									cursor.close();
								k++;
							}
						}
					} catch (Exception e) {
						CommonUtil.logMessage(LogLevel.ERROR, "Exception raised", "" + e.toString());
					}

					// The start time, saved as stamptime when the result row is written.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
					submitTimestamp = dateFormat.format(new Date());

					// Loads the first section so the shared section fields match position 0.
					loadSection(currentSection);
					onQuestionChanged(currentSection, indexInSection);
				}
			});

			startDialog.show();

		} else {

			// Outside test mode the stored results are shown from the first question, and Next is
			// available at once.
			currentSection = 0;
			indexInSection = 0;
			currentQuestion = 0;
			nextButton.setEnabled(true);
			if (!attemptedJson.equalsIgnoreCase("")) {

				for (int i = 0; i < totalQuestions; i++) {
					answersGiven[i] = "u";
					answerStates[i] = 0;
					markedQuestions[i] = false;
				}
				try {
					// The resume object maps question ids to objects with "answer" and "answered";
					// matches fill the arrays in the order questions are met and are copied into
					// test_details.
					resumeJson = new JSONObject(attemptedJson).getJSONObject("resume");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				int count = 0;
				try {
					for (int i = 0; i < sectionCount; i++) {
						loadSection(i);
						for (int k = 0; k < questionArray.length(); k++) {
							// A fresh iterator is needed for each question, since an iterator can
							// be walked once only.
							resumeKeys = resumeJson.keys();
							while (resumeKeys.hasNext()) {
								try {
									String key = resumeKeys.next();
									JSONObject selectedQuestion = resumeJson.getJSONObject(key);
									if (questionArray.getJSONObject(k).getString("question_id").equals(key)) {
										count++;
										answersGiven[count - 1] = selectedQuestion.getString("answer");
										answerStates[count - 1] = Integer.parseInt(selectedQuestion.getString("answered"));

										ContentValues values = new ContentValues();
										values.put("user_id", userId);
										values.put("question_id", questionArray.getJSONObject(k).getString("question_id"));
										values.put("answer_given", answersGiven[count - 1]);
										values.put("result", answerStates[count - 1]);

										database.insertRow("test_details", values);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						loadSection(currentSection);
						onQuestionChanged(currentSection, indexInSection);
					}
				} catch (NullPointerException e1) {
					e1.printStackTrace();
				}

			} else {
				// Without attempted data, the i-th row of test_details for this test and user
				// gives question i its answer and result; a missing row throws and is printed,
				// leaving that slot unset.
				for (int i = 0; i < totalQuestions; i++) {
					try {
						answersGiven[i] = database.queryStrings(false, "test_details", "answer_given", "test_id like '" + testId + "' AND user_id = '" + userId + "'", null)[i];
						String str = database.queryStrings(false, "test_details", "result", "test_id like '" + testId + "' AND user_id = '" + userId + "'", null)[i];
						answerStates[i] = Integer.parseInt(str);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				loadSection(currentSection);
				onQuestionChanged(currentSection, indexInSection);
			}
		}
		// Applies the stored font again after setup.
		applyFontSize();
		// Listeners are attached only after the arrays exist, since every handler reads them.
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		optionMenuIcon.setOnClickListener(this);
		passageButton.setOnClickListener(this);
		markIcon.setOnClickListener(this);
		scribbleIcon.setOnClickListener(this);
		webView.setScrollbarFadingEnabled(false);
		webView.setVerticalScrollBarEnabled(true);
		languageToggle.setOnCheckedChangeListener(this);
	}

	/* A countdown of the given seconds that ticks and finishes as the test's countdown it replaces */
	private CountDownTimer newCountDown(long seconds) {
		// Captured before onResult reassigns the field; the wrapper forwards each tick and the
		// finish to it, so after two replacements a tick passes through two wrappers to the first
		// countdown's bookkeeping.
		final CountDownTimer replaced = testCountDown;
		return new CountDownTimer(seconds * 1000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				replaced.onTick(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				replaced.onFinish();
			}
		};
	}

	/* Spoken answers are recorded: the microphone is asked for before the test, not in the middle of a question */
	private void askForMicrophone() {
		// JSONObject.toString writes no spaces, so this text match finds any question whose
		// ques_type is the string "36", the type answered by recording; the request code is 1.
		if (testJson.toString().contains("\"ques_type\":\"36\"")
				&& ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
	}

	public void stopAllMedia() {
		// Stops whatever is active: the recording countdown and its animation, the preparation
		// countdown, the player and its progress task, and the recorder. The finally clears the
		// three references even when a stop throws, e.g. stopping a recorder that never started.
		try {
			if (recordTimer != null) {
				if (isRecording) {
					recordTimer.cancel();
				}
				if (recordingAnimation != null)
					recordingAnimation.stop();

				if (recordingImage != null)
					recordingImage.setVisibility(View.GONE);

				isRecording = false;
			}
			if (passageTimer != null) {
				infoText.setVisibility(View.GONE);
				passageTimer.cancel();
			}
			if (player != null) {
				player.stop();
				player.release();
				player = null;
				if (audioTask != null) {
					// Clearing this before cancelling ends the progress updater's self-reposting
					// loop.
					isAudioActive = false;
					audioTask.cancel(true);
					audioSeekBar.setProgress(0);
				}
			}
			if (recorder != null) {
				recorder.stop();
			}
			if (audioSeekBar != null) {
				audioSeekBar.setProgress(0);
			}

		} catch (Exception e) {
			CommonUtil.logMessage(LogLevel.ERROR, "Exception ", "is " + e.toString());
		} finally {
			player = null;
			recorder = null;
			passageTimer = null;
		}
	}

	/**
	 * Reads the section at the given index into shared fields: sectionTimeSec, correctMark,
	 * incorrectMark, questionsInSection and questionArray. Callers that compute offsets also
	 * change these fields, and an index out of range throws inside the try, leaving the previous
	 * section's values in place.
	 */
	protected void loadSection(int selectedSectionIndex) {
		try {
			JSONObject section = sections.getJSONObject(selectedSectionIndex);
			if (selectedSectionIndex < sectionCount) {
				section.getString("name");
				sectionTimeSec = section.getLong("time_sec");
				section.getInt("section_no");
				correctMark = section.getDouble("correct");
				incorrectMark = section.getDouble("incorrect");

				CommonUtil.formatDuration(sectionTimeSec * 1000L);
				questionsInSection = section.getInt("questions");
				questionArray = section.getJSONArray("question_array");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
		isHindi = isChecked;
		webView.loadUrl("javascript:toggleLanguage(" + isHindi + ")");
	}

	/**
	 * Returns 1 after writing and 0 when saving is off, outside test mode, or on an exception. If
	 * this test and user already have resume_test rows, only the row for questionId is updated;
	 * otherwise one row per question is inserted from the arrays, each marked as not finished.
	 */
	public int saveAnswer(String answer, boolean isMarked, String questionId, int time) {
		try {
			if (canSave && isTestMode) {
				int counterDb = database.countRows("resume_test", "test_id like '" + testId + "' and user_id = '" + userId + "'");

				if (counterDb > 0) {
					ContentValues testDetails = new ContentValues();
					testDetails.put("answer_given", answer);
					testDetails.put("time", time);
					testDetails.put("time_left", "" + timeLeftSeconds);
					testDetails.put("language", language);
					testDetails.put("is_marked", isMarked ? 1 : 0);
					database.updateRecords("resume_test", testDetails, "test_id like '" + testId + "' and question_id = '" + questionId + "' AND user_id = '" + userId + "'", null);
				} else {
					for (int i = 0; i < totalQuestions; i++) {
						ContentValues testDetails = new ContentValues();
						testDetails.put("user_id", userId);
						testDetails.put("test_id", testId);
						testDetails.put("question_id", questionIds[i]);
						testDetails.put("language", language);
						testDetails.put("answer_given", answersGiven[i]);
						testDetails.put("time", timeSpent[i]);
						testDetails.put("time_left", "" + timeLeftSeconds);
						testDetails.put("is_marked", markedQuestions[i] ? 1 : 0);
						testDetails.put("test_clicked_as_finished", "0");
						database.insertRow("resume_test", testDetails);
					}
				}
				return 1;
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Stops the clock first so no later tick runs after the result is stored. One test_info row is
	 * inserted only when none exists for this test and user, so a repeat call keeps the first row;
	 * it returns true in both cases and false only on an exception.
	 */
	public boolean saveTestInfo(int sectionTotal, int questionTotal, int totalScore, int queAttempted, int queCorrect, float queScore) {
		try {
			if (testCountDown != null)
				testCountDown.cancel();

			int count = database.countRows("test_info", "test_id like '" + testId + "' AND user_id = '" + userId + "'");
			if (count <= 0) {
				String ttakenId = getArguments().getString("ttaken_id");
				ContentValues values = new ContentValues();
				values.put("user_id", userId);
				values.put("testxmlid", 6574);
				values.put("test_id", testId);
				values.put("test_name", testName);
				values.put("totalsections", sectionTotal);
				values.put("totalquestions", questionTotal);
				values.put("totalscore", totalScore);
				values.put("attempted", queAttempted);
				values.put("correct", queCorrect);
				values.put("score", queScore);
				values.put("test_type", 1);
				values.put("stamptime", submitTimestamp);
				values.put("test_attempted", "Y");
				values.put("ttaken_id", ttakenId);
				values.put("language", language);
				values.put("DTflag", "N");
				database.insertRow("test_info", values);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes one detail per section through insertTestDetail only when this test and user have no
	 * test_details rows, so every array must hold at least totalSections entries; it then opens
	 * TestUploadMiddle with handle 1 over the cleared stack and closes this activity. On an
	 * exception it only logs.
	 */
	public void saveTestDetails(int totalSections, int[] sectionsAttempted, String[] sName, String[] sAlias, String[] qTypes,
			int[] QSelected, int[] QSource, String[] ansGiven) {
		CommonUtil.logMessage(LogLevel.ERROR, "saveTestDetails", "called");
		String ttakenId = getArguments().getString("ttaken_id");
		CommonUtil.logMessage(LogLevel.ERROR, "TTAKEN_ID", " " + ttakenId);
		try {
			CommonUtil.logMessage(LogLevel.ERROR, "saveTestDetails 1", "called");
			int count_test_details = database.countRows("test_details", "test_id = '" + testId + "' AND user_id = '" + userId + "'");
			if (count_test_details <= 0) {
				for (int i = 0; i < totalSections; i++) {
					int count = sectionsAttempted[i];
					String sNames = sName[i];
					String sAlias_ = sAlias[i];
					String qTypes_ = qTypes[i];
					int QSelect = QSelected[i];
					int Qsource = QSource[i];
					String answer = ansGiven[i];
					database.insertTestDetail(userId, testId, QSelect, sNames, sAlias_, qTypes_, answer, count, Qsource);
				}
			}
			Intent intent = new Intent(getActivity(), TestUploadMiddle.class);
			intent.putExtra("handle", 1);
			intent.putExtra("test_name", testName);
			intent.putExtra("test_id", testId);
			intent.putExtra("ttaken_id", ttakenId);
			intent.putExtra("no_entry_in_database", false);
			intent.putExtra("boolFlag", false);
			intent.putExtra("main_cat_id", getArguments().getString("main_cat_id"));
			intent.putExtra("lang", getArguments().getInt("lang"));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			CommonUtil.dismissDialogs();
			getActivity().finish();
		} catch (Exception e) {
			CommonUtil.logMessage(LogLevel.ERROR, "Error saveTestDetails", ": " + e.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				Toast.makeText(getActivity(), results.get(0), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		// The test menu appears only while taking a test, not in review or in the analysis view.
		if (!isReviewMode && isTestMode) {
			menuInflater.inflate(R.menu.testviewmenu, menu);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
			case R.id.save_and_exit:
				confirmSaveExit();
				break;
			case R.id.evaluate_test:
				collectAnswer();
				break;
			case R.id.font:
				if (footerShown)
					showFontDialog();
				break;
			case R.id.mark_question:
				toggleMark();
				break;
			case R.id.scribble_pad:
				((TestPlatform) getActivity()).toggleDrawer();
				break;

			default:
				if (item.getTitle().toString().equalsIgnoreCase("Exit")) {
					getActivity().onBackPressed();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saving is enabled again each time the fragment is created.
		canSave = true;
		database = CommonUtil.getDatabase(getActivity());
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onResume() {
		super.onResume();
		playAudioFromJson(tempAudJson);
	}

	@Override
	public void onPause() {
		if (speechRecognizer != null) {
			speechRecognizer.stopListening();
			speechRecognizer.cancel();
			speechRecognizer.destroy();
		}
		speechRecognizer = null;
		stopAllMedia();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		stopAllMedia();
		if (passageTimer != null) {
			passageTimer.cancel();
		}
	}

	/**
	 * Builds the confirmation whose text depends on the mode and shows it only in test mode. Yes
	 * stops media, shows a loading indicator and marks every resume_test row of this test and user
	 * as finished, then either uploads recordings or asks the page to calculate the result at
	 * once.
	 */
	public void showSubmitDialog() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
		View alertView = LayoutInflater.from(getActivity())
				.inflate(R.layout.dialog_view, null);
		View titleView = alertView
				.findViewById(R.id.dialog_view_title);
		TextView alertTitle = (TextView) titleView
				.findViewById(R.id.title);

		TextView alertCrossIcon = (CustomTextView) titleView
				.findViewById(R.id.cross_icon);

		TextView alertMesgText = (TextView) alertView
				.findViewById(R.id.dialog_message);
		Button alertPosButton = (Button) alertView
				.findViewById(R.id.dialog_pos_btn);
		Button alertNegButton = (Button) alertView
				.findViewById(R.id.dialog_neg_btn);

		titleView.setVisibility(View.GONE);
		alertNegButton.setText("No");

		if (!isReviewMode) {
			if (!isTestMode) {
				alertMesgText.setText(" Want to end reviewing the test analysis?");
			} else {
				alertMesgText.setText("Want to evaluate this test?");
			}
		} else {
			alertMesgText.setText("Want to Exit?");
		}
		alertPosButton.setText("Yes");
		alertBuilder.setView(alertView);
		submitDialog = alertBuilder.create();
		submitDialog.setCancelable(false);
		submitDialog.setCanceledOnTouchOutside(false);
		alertPosButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitDialog.dismiss();
				stopAllMedia();
				CommonUtil.showLoading(getActivity(), null, "Please wait...", false, false);

				if (!isReviewMode) {

					ContentValues testDetails = new ContentValues();
					testDetails.put("test_clicked_as_finished", "1");
					database.updateRecords("resume_test", testDetails, "test_id = '" + testId + "' AND user_id = '" + userId + "'", null);
					if (hasRecording) {
						// Zip the recorded answers and upload them before evaluating
						String strFolderName = CommonUtil.getAppDataDir(getActivity()) + "pte_rec/" + testId + "_" + userId;
						File directory = new File(strFolderName);
						File[] files = directory.listFiles();

						String[] filePaths = new String[files.length];
						for (int i = 0; i < files.length; i++) {
							filePaths[i] = files[i].getPath();
						}
						String zipPath = CommonUtil.getAppDataDir(getActivity()) + "pte_rec/" + testId + "_" + userId + ".zip";
						ZipHelper zip = new ZipHelper(filePaths, zipPath);
						// If zipping fails, the loading indicator is removed and the test stays
						// open so the user can submit again.
						if (!zip.zipFiles()) {
							CommonUtil.dismissDialogs();
							CommonUtil.showSnackbar(rootLayout, "Your recordings could not be saved, please try again");
							return;
						}

						// The clock is stopped before the upload so it cannot reach zero, whose
						// finish also calculates the result, while the upload runs.
						testCountDown.cancel();
						new RecordingUploadTask(getActivity(), zipPath, userId, testId, ttaken_id).execute();
					} else {
						// Posted to the page's view queue so the script call runs on the UI thread
						// after the dialog work.
						webView.post(new Runnable() {

							@Override
							public void run() {
								webView.loadUrl("javascript:calculateResult()");

							}
						});
					}
				} else {
					getActivity().finish();
				}
				isReviewMode = false;
			}
		});
		alertNegButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitDialog.dismiss();
			}
		});

		alertCrossIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitDialog.dismiss();
			}
		});

		if (isTestMode) {
			submitDialog.show();
		}
	}

	/**
	 * Lists each section with its attempted count; tapping one closes the dialog, asks the page to
	 * open that section's question track and slides the palette up.
	 */
	public void showSectionDialog() {
		CommonUtil.logMessage(LogLevel.ERROR, "SectionTrack", "AlertDialog");
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
		View alertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_dialog_view, null);
		View titleView = alertView.findViewById(R.id.list_dialog_title);

		TextView alertTitle = (TextView) titleView.findViewById(R.id.dialog_title_text);

		CustomTextView alertCrossIcon = (CustomTextView) titleView.findViewById(R.id.cross_icon);
		alertCrossIcon.setFont(CommonUtil.FontType.ICON_FONT, 0);

		ListView alertList = (ListView) alertView.findViewById(R.id.dialog_list);

		Button alertPosButton = (Button) alertView.findViewById(R.id.dialog_list_submit);
		Button alertNegButton = (Button) alertView.findViewById(R.id.dialog_list_cancel);
		alertPosButton.setText("Finish");

		if (isTestMode) {
			alertPosButton.setVisibility(View.VISIBLE);
			alertNegButton.setVisibility(View.VISIBLE);
		}

		alertBuilder.setView(alertView);

		sectionDialog = alertBuilder.create();
		alertTitle.setText("Select Section");
		alertTitle.setOnClickListener(this);

		alertList.setAdapter(new DialogRowAdapter(getActivity(), buildSectionItems()));
		alertList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				sectionDialog.dismiss();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:questionTrack(" + position
								+ ")");
						slideFooterUp();
						footerShown = false;

					}
				});
			}
		});

		alertCrossIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sectionDialog.dismiss();
			}
		});

		alertPosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		alertNegButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the whole activity.
				getActivity().finish();
			}
		});
		sectionDialog.show();
	}

	/**
	 * Fills the in-place question palette for one section and makes it the current section.
	 * Tapping a question, when jumping is allowed, moves every position counter there, tells the
	 * page, and saves the counters to resume_question so a resumed test opens on that question.
	 */
	public void showQuestionList(final int sectionIndex) {
		sectionOpenCount++;
		sectionDetailView.setVisibility(View.GONE);
		currentSection = sectionIndex;
		// Whole-test index of the section's first question; with 10 questions before it this is
		// 10.
		int startQuestionNumber = getQuestionOffset(sectionIndex);

		int sectionTotalQuestions = 0;
		try {
			JSONObject section = sections.getJSONObject(sectionIndex);
			if (currentSection < sectionCount) {
				sectionTotalQuestions = section.getInt("questions");
			} else {
				sectionTotalQuestions = questionsInSection;
			}
		} catch (Exception e) {
			CommonUtil.logMessage(LogLevel.ERROR, "Exception", " = " + e.toString());
			sectionTotalQuestions = 0;
		}

		int[] startNumber = new int[sectionTotalQuestions];
		for (int i = 0; i < startNumber.length; i++) {
			startNumber[i] = ++startQuestionNumber;
		}

		View alertTitle = questionDetailView.findViewById(R.id.list_dialog_title);
		CustomTextView alertText = (CustomTextView) alertTitle.findViewById(R.id.dialog_title_text);
		CustomTextView alertCross = (CustomTextView) alertTitle.findViewById(R.id.cross_icon);
		alertText.setFont(CommonUtil.FontType.CALIBRI, 0);
		alertCross.setFont(CommonUtil.FontType.ICON_FONT, 0);

		Button alertSubmit = (Button) questionDetailView.findViewById(R.id.dialog_list_submit);
		Button alertCancel = (Button) questionDetailView.findViewById(R.id.dialog_list_cancel);
		CommonUtil.setViewTypeface(getActivity(), alertSubmit, CommonUtil.ViewType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.setViewTypeface(getActivity(), alertCancel, CommonUtil.ViewType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
		alertSubmit.setText("Finish");
		if (isTestMode) {
			alertSubmit.setVisibility(View.VISIBLE);
			alertCancel.setVisibility(View.VISIBLE);
		}

		alertCancel.setText("Close");
		alertCancel.setVisibility(View.GONE);
		alertSubmit.setVisibility(View.GONE);

		ListView questionList = (ListView) questionDetailView.findViewById(R.id.dialog_list);

		alertText.setText("Select Question");
		alertText.setOnClickListener(this);

		questionList.setAdapter(new DialogRowAdapter(getActivity(), buildQuestionItems(currentSection)));

		questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With jumping disabled, a tap only closes the palette.
				if (enableBackButton.equals("0")) {
					// Jumping to another question is not allowed for this test
					slideFooterDown();
					footerShown = true;
				} else {
					slideFooterDown();
					footerShown = true;
					currentSection = sectionIndex;
					webView.loadUrl("javascript:updateSectionCounter(" + currentSection + ")");
					webView.loadUrl("javascript:questionInSection(" + currentSection + ")");
					indexInSection = position;
					// E.g. sections of 10 and 15 questions: position 3 in the second section is
					// whole-test index 10 + 3 = 13.
					currentQuestion = getQuestionOffset(currentSection) + indexInSection;
					webView.loadUrl("javascript:updateAnsCounter(" + currentQuestion + ")");
					backButton.setEnabled(false);
					nextButton.setText(isTestMode ? "Next" : "View Score");
					webView.loadUrl("javascript:updateInSectionCounter(" + indexInSection + ")");
					webView.loadUrl("javascript:questionView(" + currentSection + "," + indexInSection + ")");
					ContentValues updateResume = new ContentValues();
					updateResume.put("ans_counter", currentQuestion);
					updateResume.put("section_counter", currentSection);
					updateResume.put("insection_counter", indexInSection);
					database.updateRecords("resume_question", updateResume, "user_id= '" + userId + "' AND test_id= '" + testId + "'", null);
				}
			}
		});
		alertCross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideFooterDown();
				footerShown = true;
			}
		});
		alertSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collectAnswer();
			}
		});
		alertCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideFooterDown();
				footerShown = true;
			}
		});
	}

	/**
	 * Opens a fresh font dialog, closing any open one, with the stored choice pre-checked; picking
	 * a size stores its index 0 to 3, records that the user chose, applies it and closes the
	 * dialog.
	 */
	private void showFontDialog() {
		if ((fontDialog != null) && fontDialog.isShowing()) {
			fontDialog.dismiss();
		}
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
		View alertView = LayoutInflater.from(getActivity())
				.inflate(R.layout.show_font_dialog, null);
		CustomTextView alertCrossIcon = (CustomTextView) alertView
				.findViewById(R.id.cross_icon);
		alertCrossIcon.setFont(CommonUtil.FontType.AWESOME, 0);

		RadioGroup alertList = (RadioGroup) alertView.findViewById(R.id.font_group);
		RadioButton very_small = (RadioButton) alertView.findViewById(R.id.very_small);
		RadioButton small = (RadioButton) alertView.findViewById(R.id.small);
		RadioButton normal = (RadioButton) alertView.findViewById(R.id.normal);
		RadioButton large = (RadioButton) alertView.findViewById(R.id.large);
		int selectedFont = PreferenceHelper.getInt(getActivity(), "selected_font");
		if (selectedFont == 0) {
			very_small.setChecked(true);
		} else if (selectedFont == 1) {
			small.setChecked(true);
		} else if (selectedFont == 2) {
			normal.setChecked(true);
		} else if (selectedFont == 3) {
			large.setChecked(true);
		}
		alertBuilder.setView(alertView);
		fontDialog = alertBuilder.create();
		alertCrossIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontDialog.dismiss();
			}
		});

		alertList
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.very_small:
							PreferenceHelper.putInt(getActivity(), "selected_font", 0);
							break;
						case R.id.small:
							PreferenceHelper.putInt(getActivity(), "selected_font", 1);
							break;
						case R.id.normal:
							PreferenceHelper.putInt(getActivity(), "selected_font", 2);
							break;
						case R.id.large:
							PreferenceHelper.putInt(getActivity(), "selected_font", 3);
							break;

						default:
							return;
						}
						PreferenceHelper.putBoolean(getActivity(), "user_Selected_font", true);
						applyFontSize();
						fontDialog.dismiss();
					}
				});
		fontDialog.show();
	}

	@Override
	public void onClick(View v) {
		loadSection(currentSection);
		switch (v.getId()) {
		case R.id.back:

			webView.loadUrl("javascript:back()");
			CommonUtil.cancelNotifications(getActivity());
			return;

		case R.id.mark_question:
			if (enableBackButton.equals("0")) {
				CommonUtil.logMessage(LogLevel.ERROR, "MarkQuestion", "You Cannot Mark this question");
			} else {
				toggleMark();
			}
			break;

		case R.id.next:
			CommonUtil.cancelNotifications(getActivity());
			// While a spoken answer is still being recognised, Next is disabled instead of
			// advancing; onResults enables it again and clicks it.
			if (questionType == 36 && isSpeaking) {
				nextButton.setEnabled(false);
				return;
			}

			// Type 25 has a running answer chronometer, stopped and hidden when the user moves on.
			if (questionType == 25) {
				if (chronometer != null) {
					chronometer.stop();
					chronometer.setVisibility(View.GONE);
				}
			}
			// Offline, Next waits: a reachability check runs and onResult moves on once the server
			// answers.
			if (!NetworkChecker.getInstance(getActivity()).isOnline()) {
				// Offline: the next question follows once the server answers again (onResult)
				new ReachabilityTask(getActivity(), "www.testsite.example", this).execute();
				return;
			}
			webView.loadUrl("javascript:next()");
			return;

		case R.id.optionmenu:
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:saveScore()");
				}
			});
			CommonUtil.cancelNotifications(getActivity());
			// With several sections the page opens its section list; with one section the palette
			// toggles and the page shows that section's question track.
			if (sectionCount > 1) {
				CommonUtil.logMessage(LogLevel.ERROR, "If==TotalSection", "SectionTrack");
				webView.loadUrl("javascript:sectionTrack()");
			} else {
				if (footerShown) {
					CommonUtil.logMessage(LogLevel.ERROR, "IsBottom", "IF");
					slideFooterUp();
					footerShown = false;
				} else {
					CommonUtil.logMessage(LogLevel.ERROR, "IsBottom", "Else");
					slideFooterDown();
					footerShown = true;
				}

				CommonUtil.logMessage(LogLevel.ERROR, "Else==TotalSection", "QuestionTrack");
				webView.loadUrl("javascript:questionTrack(0)");
			}
			return;

		case R.id.passageViewButton:
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:showPassage()");
				}
			});
			break;

		case R.id.scribble_pad:
			CommonUtil.cancelNotifications(getActivity());
			((TestPlatform) getActivity()).toggleDrawer();
			return;

		case R.id.txtanswergrid:
			showGridAnswerDialog();
			break;

		default:
			return;
		}
		CommonUtil.cancelNotifications(getActivity());
	}

	/* Collect selected answer and save before finishing test */
	public void collectAnswer() {
		if (!isReviewMode) {
			if (questionType == 3 || questionType == 7) {
				String answerGiven = descriptiveAnswer.getText().toString();
				if (answerGiven.length() == 0) {
					answersGiven[currentQuestion] = "u";
				} else {
					answersGiven[currentQuestion] = answerGiven;
				}

			} else if (questionType == 10) {
				String numerator = numeratorInput.getText().toString().trim();
				String denominator = denominatorInput.getText().toString().trim();
				String answerGiven = numerator + "^" + denominator;
				if (numerator.length() == 0 && denominator.length() == 0) {
					answersGiven[currentQuestion] = "u";
				} else {
					answersGiven[currentQuestion] = answerGiven;
				}

			}
		}
		showSubmitDialog();
	}

	public ActionBar getSupportBar() {
		// The host activity must be an AppCompatActivity for this cast.
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	@Override
	public void onResult(boolean hasNet) {
		if (hasNet) {
			webView.loadUrl("javascript:next()");
			if (testCountDown != null) {
				testCountDown.onTick(timeLeftSeconds * 1000L);
				// the countdown goes on from the time left, in place of the one that ran
				testCountDown.cancel();
				testCountDown = newCountDown(timeLeftSeconds);
				testCountDown.start();
			}
		} else {
			if (testCountDown != null)
				testCountDown.cancel();

			CommonUtil.showCustomAlertDialog(getActivity(), "", NetworkMessages.networkProblemMessage, new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					CommonUtil.alertDialog.dismiss();
					new ReachabilityTask(getActivity(), "www.testsite.example", TestTakingFragment.this).execute();
				}
			}, 1, "Retry", "");
		}
	}

	public void onQuestionChanged(int questionIndex, int questionNumber) {
	}

	/**
	 * Shows the current question's passage, with its media links pointed at local files, in its
	 * own WebView inside a dialog titled with the question's display number.
	 */
	public void showPassageDialog(String passage) {
		String resolvedPassage = resolveMediaUrls(passage);
		AlertDialog.Builder passageBuilder = new AlertDialog.Builder(getActivity());
		passageBuilder.setCancelable(true);
		anotherWebView = new WebView(getActivity());
		anotherWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		anotherWebView.setLongClickable(false);
		passageBuilder.setView(anotherWebView);
		anotherWebView.getSettings().setBuiltInZoomControls(true);
		anotherWebView.loadDataWithBaseURL("", resolvedPassage + "<br/>", "text/html", null, "");
		passageBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog passageDialog = passageBuilder.create();
		passageDialog.setTitle("Passage for Question No. " + questionNumbers[currentQuestion]);
		passageDialog.show();
		// getButton returns a button only after show, so the caps setting must come after it.
		passageDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
	}

	/**
	 * Base64-decodes each question's "answer" as UTF-8 text and stores it by whole-test index,
	 * walking the sections in order with k as a running counter.
	 */
	public void decodeCorrectAnswers() {
		try {

			String correctAns = "";
			int k = 0;
			for (int i = 0; i < sections.length(); i++) {
				JSONArray questionArr = sections.getJSONObject(i).getJSONArray("question_array");
				for (int j = 0; j < questionArr.length(); j++) {
					try {
						byte[] data;

						data = Base64.decode(questionArr.getJSONObject(j).getString("answer"), Base64.DEFAULT);
						correctAns = new String(data, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// kept by the question's index in the whole test
					correctAnswers[k++] = correctAns;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flips the current question's mark, tells the page, shows a toast, colours the icon red when
	 * marked and white when not, and rebuilds the menu.
	 */
	public void toggleMark() {
		if (!markedQuestions[currentQuestion]) {
			markedQuestions[currentQuestion] = true;
			webView.loadUrl("javascript:mark(" + currentQuestion + ",true)");
			CommonUtil.showShortToast(getActivity(), "Question Marked");
			markIcon.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
		} else {
			markedQuestions[currentQuestion] = false;
			webView.loadUrl("javascript:mark(" + currentQuestion + ",false)");
			CommonUtil.showShortToast(getActivity(), "Question Unmarked");
			markIcon.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
		}
		((AppCompatActivity) getActivity()).invalidateOptionsMenu();
	}

	/**
	 * Maps the stored choice to a default font size from resources and a text zoom: 0 gives 50%, 1
	 * gives 75%, 2 gives 100% and 3 gives 150%; any other value leaves the settings as they are.
	 */
	void applyFontSize() {
		int fontsize = PreferenceHelper.getInt(getActivity(), "selected_font");
		switch (fontsize) {
		case 0:
			int normal_size = (int) getResources().getDimension(R.dimen.very_small_size);
			webView.getSettings().setDefaultFontSize(normal_size);
			webView.getSettings().setTextZoom(50);
			break;

		case 1:
			int normalSize = (int) getResources().getDimension(R.dimen.small_size);
			webView.getSettings().setDefaultFontSize(normalSize);
			webView.getSettings().setTextZoom(75);
			break;

		case 2:
			normalSize = (int) getResources().getDimension(R.dimen.normal_size);
			webView.getSettings().setDefaultFontSize(normalSize);
			webView.getSettings().setTextZoom(100);
			break;
		case 3:
			normalSize = (int) getResources().getDimension(R.dimen.large_size);
			webView.getSettings().setDefaultFontSize(normalSize);
			webView.getSettings().setTextZoom(150);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds one palette row per question of the section: in test mode the row shows attempted or
	 * not and a flag when marked; in the analysis view it shows the answer state. Titles use
	 * display numbers, e.g. with 10 questions before the section the rows read "Question 11"
	 * onward.
	 */
	private ArrayList<DialogRow> buildQuestionItems(int sectionIndex) {
		DialogRow alertRows;
		ArrayList<DialogRow> listRow = new ArrayList<DialogRow>();

		int questionsInTheSection;
		loadSection(sectionIndex);

		String[] questionNumberName;

		// getQuestionOffset below reloads sections from the last down to this one, so the section
		// fields end on this section again.
		questionsInTheSection = questionsInSection;
		questionNumberName = new String[questionsInTheSection];

		int questionNumber = getQuestionOffset(sectionIndex);
		int k = getQuestionOffset(sectionIndex);

		try {
			for (int i = 0; i < questionsInTheSection; i++, k++) {
				alertRows = new DialogRow();
				if (isTestMode) {
					if (answersGiven[k].equalsIgnoreCase("u")) {
						alertRows.setText("<img src=\"unattempted\">");
					} else {
						alertRows.setText("<img src=\"attempted\">");
					}
					if (markedQuestions[k] == false) {
						alertRows.setMarkRes(0);
					} else {
						alertRows.setMarkRes(R.drawable.flag);
					}
				} else {
					if (answerStates[k] == 0)
						alertRows.setText("<img src=\"unattempted\">");
					else if (answerStates[k] == 1)
						alertRows.setText("<img src=\"check\">");
					else if (answerStates[k] == 2)
						alertRows.setText("<img src=\"wrong\">");

					if (markedQuestions[k] == false)
						alertRows.setMarkRes(0);
					else
						alertRows.setMarkRes(R.drawable.flag);
				}
				questionNumber++;
				listRow.add(alertRows);
				questionNumberName[i] = "Question " + questionNumber;
				alertRows.setTitle(questionNumberName[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getQuestionOffset(sectionIndex);
		return listRow;
	}

	/* Index of the first question of the given section */
	public int getQuestionOffset(int index) {
		int offsetCount = totalQuestions;
		for (int i = sectionCount - 1; i >= index; i--) {
			loadSection(i);
			offsetCount -= questionsInSection;
		}
		return offsetCount;
	}

	/**
	 * Builds one row per section reading "Attempted x/q", where x counts answers other than "u" in
	 * that section's slice of answersGiven and q is the section's question count.
	 */
	private ArrayList<DialogRow> buildSectionItems() {
		DialogRow alertRows;

		ArrayList<DialogRow> listRow = new ArrayList<DialogRow>();

		String[] questionSection;
		int[] queAttempted;

		questionSection = new String[sectionCount];
		queAttempted = new int[sectionCount];
		try {
			int j = 0, k = 0;
			for (int i = 0; i < answersGiven.length; i++) {
				questionSection[i] = "Section " + (i + 1);
				loadSection(i);
				j = getQuestionOffset(i);
				j = j + questionsInSection;

				k = getQuestionOffset(i);

				// The slice runs from the section's offset up to offset plus its size, e.g. 10 to
				// 21 for a 12-question section after 10 questions.
				for (; k < j; k++) {
					if (answersGiven[k].equalsIgnoreCase("u")) {
						queAttempted[i] = queAttempted[i] + 0;
					} else {
						queAttempted[i]++;
					}
				}
			}
		} catch (Exception e) {
		}
		for (int i = 0; i < sectionCount; i++) {
			int q = 0;
			alertRows = new DialogRow();
			alertRows.setTitle("<b>" + questionSection[i] + "</b>");
			try {
				JSONObject section = sections.getJSONObject(i);
				if (currentSection < sectionCount) {
					q = section.getInt("questions");
				} else {
					q = questionsInSection;
				}

			} catch (Exception e) {
				CommonUtil.logMessage(LogLevel.ERROR, "Exception", " = " + e.toString());
				q = 0;
			}
			alertRows.setText("<font color=\"#00b5d9;\">Attempted "
					+ queAttempted[i] + "/" + q + "</font>");
			listRow.add(alertRows);
		}
		return listRow;
	}

	/**
	 * Plays one question's audio on the shared player and then attaches the question type's
	 * follow-up. Creating it sets currentQuestionId and questionType for the whole fragment, so
	 * Next and collectAnswer then act on this question's type.
	 */
	private class AudioPlaybackTask extends AsyncTask<String, Void, Boolean> {
		int passageSeconds = 0;
		JSONObject questionJson;
		int durationSeconds;
		boolean isRecordDone;

		public AudioPlaybackTask(JSONObject json) {
			questionJson = json;
			try {
				currentQuestionId = questionJson.getString("question_id");
				questionType = Integer.parseInt(questionJson.getString("ques_type"));
				CommonUtil.logMessage(LogLevel.ERROR, "Player", "quesId=" + currentQuestionId);
			} catch (Exception e) {
				CommonUtil.logMessage(LogLevel.ERROR, "Exception caught at Player", " " + e.toString());
			}
		}

		/**
		 * While audio is active and a player exists, sets the seek bar to the play position and
		 * posts itself again every 2 seconds.
		 */
		private Runnable progressUpdater = new Runnable() {
			@Override
			public void run() {
				if (isAudioActive) {
					try {
						if (audioSeekBar != null && player != null && player != null
								&& audioSeekBar.getProgress() != player.getDuration() && getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									audioSeekBar.setProgress(player.getCurrentPosition());
								}
							});
						}
						if (player != null) {
							audioSeekBar.postDelayed(AudioPlaybackTask.this.progressUpdater, 2000L);
							syncAudioProgress();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if (!isRemoving() && player != null) {
					CommonUtil.logMessage(LogLevel.ERROR, "URL", "else temp_audio= " + params[0]);
					player.setDataSource(params[0]);
					player.prepareAsync();
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
							isAudioActive = true;
							audioDuration = mp.getDuration();
							if (player != null) {
								audioSeekBar.setMax(audioDuration);
								audioSeekBar.postDelayed(progressUpdater, 1000L);
							}
							durationSeconds = (mp.getDuration() / 1000);
							CommonUtil.logMessage(LogLevel.ERROR, "Time", mp.getDuration() + "  :)");

						}
					});
					player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							String description = "generic audio playback error";
							switch (what) {
								case MediaPlayer.MEDIA_ERROR_UNKNOWN:
									description = "unknown media playback error";
									break;
								case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
									description = "server connection died";
									break;
							}
							CommonUtil.logMessage(LogLevel.ERROR, "Exception OnErrorListener", "what = " + description + ", extra = " + extra);
							return false;
						}
					});
					CommonUtil.logMessage(LogLevel.ERROR, "player", "in bg");
				}

			} catch (IllegalStateException e) {
				e.printStackTrace();
				CommonUtil.logMessage(LogLevel.ERROR, "Exception 1", "" + e.toString());
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtil.logMessage(LogLevel.ERROR, "Exception 2 ", "" + e.toString());
			}

			// The result is not used; onPostExecute only checks the fragment and the player.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			CommonUtil.logMessage(LogLevel.ERROR, "player", "in post typeQues=" + questionType);
			if (!isRemoving() && player != null) {
				// Type 36: when the audio ends it is released, and a preparation countdown runs
				// from when the task finishes and then starts recording.
				if (questionType == 36) {
					CommonUtil.logMessage(LogLevel.ERROR, "reached ", "type 36 ");
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							audioTask.cancel(true);
							isAudioActive = false;
							mp.reset();
							mp.release();
							CommonUtil.logMessage(LogLevel.ERROR, "reached ", "setOnCompletionListener ");

						}
					});

					try {
						// time1 is the preparation time in seconds; an empty value gives 0, so the
						// countdown finishes at once, and "40" gives 40000 ms.
						passageSeconds = questionJson.getString("time1").isEmpty() ? 0 : Integer.parseInt(questionJson.getString("time1"));
						infoText.setVisibility(View.VISIBLE);

					} catch (Exception e) {

						e.printStackTrace();
					}
					// Count down the preparation time, then start recording the answer
					passageTimer = new CountDownTimer(passageSeconds * 1000, 1000L) {

						@Override
						public void onTick(long millisUntilFinished) {
							audioSeekBar.setVisibility(View.GONE);
							infoText.setText("Your recording will start in " + millisUntilFinished / 1000L + " seconds");
						}

						@Override
						public void onFinish() {
							infoText.setVisibility(View.GONE);
							startRecording(questionJson);
							isRecordDone = true;
							// Recordings go to a folder per test and user, created on demand,
							// whose path is handed to the page.
							recordingDir = CommonUtil.getAppDataDir(getActivity()) + "pte_rec/" + testId + "_" + userId + "/";
							CommonUtil.logMessage(LogLevel.ERROR, "output path", "path= " + recordingDir);

							File file = new File(recordingDir);
							if (!file.isDirectory()) {
								try {
									file.mkdirs();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							webView.loadUrl("javascript:setAudioPath('" + recordingDir + "')");
						}
					}.start();
				}

				// Type 25: 2 seconds after the audio ends a beep plays and the answer box opens
				// with a chronometer from zero; at 600000 ms, i.e. 10 minutes, the box is disabled
				// and the chronometer hidden.
				if (questionType == 25) {
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									MediaPlayer beepPlayer = MediaPlayer.create(getActivity(), R.raw.beep);
									beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
									beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer beep) {
											beep.release();
										}
									});
									beepPlayer.start();
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											descriptiveAnswer.setEnabled(true);
											descriptiveAnswer.setFocusable(true);
											descriptiveAnswer.setFocusableInTouchMode(true);
											chronometer.setVisibility(View.VISIBLE);
											chronometer.setBase(SystemClock.elapsedRealtime());
											chronometer.start();
										}
									});
								}
							}, 2000L);
							chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
								@Override
								public void onChronometerTick(Chronometer timer) {
									long elapsedMillis = SystemClock.elapsedRealtime() - timer.getBase();
									if (elapsedMillis >= 600000L) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												descriptiveAnswer.setEnabled(false);
												chronometer.stop();
												chronometer.setVisibility(View.GONE);
											}
										});
									}
								}
							});
						}
					});
				} else if (questionType == 0 || questionType == 1 || questionType == 26 || questionType == 28) {
					// Types 0, 1, 26 and 28 release the player when the audio ends, and type 26
					// then opens the answer box for typing.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							player.reset();
							player.release();
							if (questionType == 26) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										descriptiveAnswer.setEnabled(true);
										descriptiveAnswer.setFocusable(true);
										descriptiveAnswer.setFocusableInTouchMode(true);
									}
								});
							}
						}
					});
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Uploads the zipped recordings of the test
	 */
	class RecordingUploadTask extends AsyncTask<String, Integer, String> {

		/**
		 * Parameters of the upload, kept for building the request URL.
		 */
		String filePath, uploadTestId, uploadTtakenId, uploadUserId;
		protected String uploadUrl = "https://testsite.example/app/exam_prep_app_upgraded/pte_recordings.php?action=pte_file";
		public String serverResponse = "";
		protected ProgressDialog progressDialog = null;
		protected int responseCode;

		public RecordingUploadTask(Context context, String filePath, String userId, String testId, String ttakenId) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			this.filePath = filePath;
			this.uploadTestId = testId;
			this.uploadTtakenId = ttakenId;
			this.uploadUserId = userId;

			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Submitting Recordings");
		}

		/**
		 * Runs the upload off the UI thread; the progress dialog is shown in onPreExecute and
		 * advanced through onProgressUpdate.
		 */
		@Override
		protected String doInBackground(String... params) {
			return uploadFile(filePath);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();

		}

		@Override
		protected void onPostExecute(String result) {

			progressDialog.dismiss();
			try {
				JSONObject response = new JSONObject(result);
				if (response.getInt("success") == 1) {
					File file = new File(filePath);
					file.delete();
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl("javascript:calculateResult()");
						}
					});
					return;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			CommonUtil.dismissDialogs();
			CommonUtil.showSnackbar(rootLayout, "Your recordings could not be submitted, please try again");
		}

		/**
		 * Sends the zip as one multipart/form-data part named zip_file, bounded by "*****", in
		 * chunks of at most 1 MiB, and returns the reply text or "" when the path is not a file or
		 * the request fails. The URL carries user, attempt and test ids and is passed through the
		 * app's serverUrl helper.
		 */
		public String uploadFile(String selectedFilePath) {
			File myFile = new File(selectedFilePath);
			long length = myFile.length();
			if (!myFile.isFile()) {
				progressDialog.dismiss();
				return "";
			}

			try {

				FileInputStream fileInputStream = new FileInputStream(myFile);
				String urlString = uploadUrl + "&user_id=" + uploadUserId + "&ttaken_id=" + uploadTtakenId + "&test_id=" + uploadTestId + "&platform=" + "android";
				URL url = new URL(BetterThink.serverUrl(urlString));
				CommonUtil.logMessage(LogLevel.ERROR, "url", "url= " + uploadUrl + "&user_id=" + uploadUserId + "&ttaken_id=" + uploadTtakenId + "&test_id=" + uploadTestId + "&platform=" + "android");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("ENCTYPE", "multipart/form-data");
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
				conn.setRequestProperty("uploaded_file", selectedFilePath);

				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				dos.writeBytes("--" + "*****" + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"zip_file\";filename=" + "\"" + selectedFilePath + "\"" + "\r\n");
				dos.writeBytes("\r\n");
				int bytesAvailable = fileInputStream.available();
				int maxBufferSize = 1024 * 1024;
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];
				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				int totalBytesRead = 0;
				while (bytesRead > 0) {
					dos.write(buffer, 0, bufferSize);
					totalBytesRead += bufferSize;
					// Progress is the percent of bytes sent, e.g. a 3 MiB file reports 33, 66 and
					// then 100.
					publishProgress((int) ((totalBytesRead * 100) / length));
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}

				dos.writeBytes("\r\n");
				dos.writeBytes("--" + "*****" + "--" + "\r\n");

				responseCode = conn.getResponseCode();
				conn.getResponseMessage();
				StringBuffer serverResponseString = new StringBuffer();
				int ch;
				InputStream input = conn.getInputStream();
				// The reply is read byte by byte, each byte taken as one character.
				while ((ch = input.read()) != -1) {
					serverResponseString.append((char) ch);
				}
				CommonUtil.logMessage(LogLevel.ERROR, "response", " " + serverResponseString.toString());
				serverResponse = serverResponseString.toString();
				fileInputStream.close();
				dos.flush();
				dos.close();

			} catch (MalformedURLException e) {
				progressDialog.dismiss();
				cancel(true);
				e.printStackTrace();
			} catch (final Exception e) {
				progressDialog.dismiss();
				e.printStackTrace();
			}
			return serverResponse;
		}
	}

	/**
	 * Shows four radio columns whose choices fill four boxes, with the divide choice hidden in the
	 * first and last columns and option_0 hidden in the first. Submit joins the boxes into the
	 * answer and moves to the next question; Reset clears both columns and boxes.
	 */
	public void showGridAnswerDialog() {
		AlertDialog.Builder gridAnswerDialogBuilder = new AlertDialog.Builder(context);
		View gridAnswerDialogView = LayoutInflater.from(context).inflate(R.layout.sat_grid, null);
		View gridAnswerDialogTitle = gridAnswerDialogView.findViewById(R.id.close_format);
		CustomTextView crossIcon = (CustomTextView) gridAnswerDialogTitle.findViewById(R.id.cross_icon);
		crossIcon.setFont(CommonUtil.FontType.ICON_FONT, 0);
		TextView gridAnswerDialogTitleText = (TextView) gridAnswerDialogTitle.findViewById(R.id.dialog_title_text);
		gridAnswerDialogTitleText.setText("MARK ANSWER");
		CommonUtil.setViewTypeface(context, gridAnswerDialogTitleText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
		Button gridAnswerDialogSubmit = (Button) gridAnswerDialogView.findViewById(R.id.submit_grid_answer);
		Button gridAnswerDialogReset = (Button) gridAnswerDialogView.findViewById(R.id.reset_grid_answer);
		CommonUtil.setViewTypeface(context, gridAnswerDialogSubmit, CommonUtil.ViewType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.setViewTypeface(context, gridAnswerDialogReset, CommonUtil.ViewType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
		gridInput1 = (TextView) gridAnswerDialogView.findViewById(R.id.input1);
		gridInput2 = (TextView) gridAnswerDialogView.findViewById(R.id.input2);
		gridInput3 = (TextView) gridAnswerDialogView.findViewById(R.id.input3);
		gridInput4 = (TextView) gridAnswerDialogView.findViewById(R.id.input4);
		CommonUtil.setViewTypeface(context, gridInput1, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.setViewTypeface(context, gridInput2, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.setViewTypeface(context, gridInput3, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.setViewTypeface(context, gridInput4, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
		// An answered question shows its earlier boxes again.
		if (!(answersGiven[currentQuestion].equalsIgnoreCase("u"))) {
			gridInput1.setText(gridText1);
			gridInput2.setText(gridText2);
			gridInput3.setText(gridText3);
			gridInput4.setText(gridText4);
		}

		final RadioGroup col1 = (RadioGroup) gridAnswerDialogView.findViewById(R.id.col1);
		final RadioGroup col2 = (RadioGroup) gridAnswerDialogView.findViewById(R.id.col2);
		final RadioGroup col3 = (RadioGroup) gridAnswerDialogView.findViewById(R.id.col3);
		final RadioGroup col4 = (RadioGroup) gridAnswerDialogView.findViewById(R.id.col4);
		final RadioButton col1_divide = (RadioButton) col1.findViewById(R.id.divide);
		final RadioButton col1_option1 = (RadioButton) col1.findViewById(R.id.option_0);
		final RadioButton col4_divide = (RadioButton) col4.findViewById(R.id.divide);
		col1_divide.setVisibility(View.INVISIBLE);
		col4_divide.setVisibility(View.INVISIBLE);
		col1_option1.setVisibility(View.INVISIBLE);

		final TextView[] gridNumbers = {gridInput1, gridInput2, gridInput3, gridInput4};

		gridAnswerDialogBuilder.setView(gridAnswerDialogView);
		final AlertDialog gridAnswerDialog = gridAnswerDialogBuilder.create();

		RadioGroup.OnCheckedChangeListener gridOnCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (!isUpdatingGrid) {
					int index = 0;
					RadioGroup gridAnswerRadioGroup;
					RadioButton gridAnswerRadioButton;

					// The group id picks the box, col1 to col4 as indexes 0 to 3, and the checked
					// button's text is copied into it.
					switch (group.getId()) {
					case R.id.col2:
						gridAnswerRadioGroup = col2;
						index = 1;
						break;
					case R.id.col3:
						gridAnswerRadioGroup = col3;
						index = 2;
						break;
					case R.id.col4:
						gridAnswerRadioGroup = col4;
						index = 3;
						break;
					default:
						gridAnswerRadioGroup = col1;
						break;
					}
					gridAnswerRadioButton = (RadioButton) gridAnswerRadioGroup.findViewById(checkedId);
					selectedGridValue = gridAnswerRadioButton.getText().toString();
					gridNumbers[index].setText(selectedGridValue);
				}

			}
		};

		gridAnswerDialogSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gridAnswerDialog.dismiss();

				// E.g. boxes "1", "/", "2" and "" give the answer "1/2"; all empty stores "u".
				gridAnswer = gridInput1.getText().toString() + gridInput2.getText().toString() + gridInput3.getText().toString() + gridInput4.getText();
				Toast.makeText(context, gridAnswer, Toast.LENGTH_LONG).show();
				if (gridAnswer.equals("")) {
					answersGiven[currentQuestion] = "u";
				} else {
					answersGiven[currentQuestion] = gridAnswer;
				}
				// At the last question of a section with more sections left, the next section
				// starts at index 0; inside a section the index moves by one; at the last question
				// of the last section the submit dialog opens. E.g. 5 questions, index 4, section
				// 0 of 2 moves to section 1, index 0.
				if (indexInSection == questionsInSection - 1 && currentSection < sectionCount - 1) {
					currentSection += 1;
					indexInSection = 0;
					currentQuestion += 1;

				} else if (indexInSection < questionsInSection - 1 && currentSection <= sectionCount - 1) {
					indexInSection += 1;
					currentQuestion += 1;

				} else if (indexInSection == questionsInSection - 1 && currentSection == sectionCount - 1) {
					showSubmitDialog();
				}
				backButton.setEnabled(false);
				onQuestionChanged(currentSection, indexInSection);

				webView.scrollTo(0, 0);

			}
		});

		gridAnswerDialogReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clearCheck fires the check listener, so the flag keeps those calls from writing
				// into the boxes.
				isUpdatingGrid = true;
				col1.clearCheck();
				col2.clearCheck();
				col3.clearCheck();
				col4.clearCheck();
				gridInput1.setText("");
				gridInput2.setText("");
				gridInput3.setText("");
				gridInput4.setText("");
				isUpdatingGrid = false;
			}

		});

		col1.setOnCheckedChangeListener(gridOnCheckChangeListener);
		col2.setOnCheckedChangeListener(gridOnCheckChangeListener);
		col3.setOnCheckedChangeListener(gridOnCheckChangeListener);
		col4.setOnCheckedChangeListener(gridOnCheckChangeListener);

		crossIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gridAnswerDialog.dismiss();
			}
		});

		gridAnswerDialog.show();
	}

	/**
	 * Listens through a SpeechRecognizer with this fragment as listener, so results and errors
	 * arrive in onResults and onError. The intent asks for free-form speech in the default locale,
	 * at least 1000 ms of input and 500 ms of silence to end, plus the recorded audio.
	 */
	public void startSpeechRecognition() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
		intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, new Long(1000L));
		intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, new Long(500L));
		intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, new Long(500L));

		intent.putExtra("android.speech.extra.GET_AUDIO_FORMAT", "audio/AMR");
		intent.putExtra("android.speech.extra.GET_AUDIO", true);

		try {
			speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
			speechRecognizer.setRecognitionListener(TestTakingFragment.this);
			speechRecognizer.startListening(intent);

		} catch (ActivityNotFoundException a) {
			Toast t = Toast.makeText(getActivity(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT);
			t.show();
		}
	}

	/**
	 * Replays a question's audio from its JSON: an empty JSON or a blank audio_sol returns without
	 * playing. The file path is built from folder_name and audio_sol and then pointed at local
	 * files; an existing player is paused or stopped and reset, otherwise media is stopped and a
	 * new one is made.
	 */
	public void playAudioFromJson(String q) {
		try {
			CommonUtil.logMessage(LogLevel.ERROR, "URL", "viewPteSpeaking2=hit q=" + q);
			if (q == null || q.equalsIgnoreCase("")) {
				return;
			}
			final JSONObject jObj = new JSONObject(q);
			if (jObj.getString("audio_sol").trim().equalsIgnoreCase("")) {
				return;
			}
			String audioUrl = "http://testsite.example/onlinetest/" + jObj.getString("folder_name") + "/" + jObj.getString("audio_sol");
			CommonUtil.logMessage(LogLevel.ERROR, "address2", "= " + audioUrl);
			audioUrl = resolveMediaUrls(audioUrl);
			CommonUtil.logMessage(LogLevel.ERROR, "URL2", "URL= " + audioUrl);
			CommonUtil.logMessage(LogLevel.ERROR, "URL2", "else temp_audio 0= " + audioUrl);
			if (player == null) {
				stopAllMedia();
				player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else {

				if (player.isPlaying())
					player.pause();
				else
					player.stop();

				player.reset();
			}
			audioTask = new AudioPlaybackTask(jObj);
			audioTask.execute(audioUrl);
		} catch (Exception e) {
			CommonUtil.logMessage(LogLevel.ERROR, "Exception viewPte2", "" + e.toString());
		}

	}

	public String resolveMediaUrls(String res) {
		res = res.replace("\\\"", "\"");
		res = res.replace("\\'", "'");
		res = res.replace("\\'", "'");
		res = res.replace("/onlinetest/onlinetest",
				"/onlinetest");

		res = res.replace("/onlinetest/../..",
				"/onlinetest");

		res = res.replace("src=/",
				"src=file://"
						+ CommonUtil.getAppDataDir(getActivity()));
		res = res.replace("src=http://www.testsite.example/",
				"src=file://"
						+ CommonUtil.getAppDataDir(getActivity()));
		res = res.replace(
				"http://testsite.example/",
				"file://"
						+ CommonUtil
						.getAppDataDir(getActivity()));
		res = res.replace("src=/",
				"src=file://"
						+ CommonUtil.getAppDataDir(getActivity()));
		res = res.replace("src=\"/", "src=\"file://"
				+ CommonUtil.getAppDataDir(getActivity()));
		return res;
	}

	/**
	 * Remembers the JSON for onResume; if the resolved URL is the one already started, nothing
	 * changes, otherwise all media stops and a new player plays the new file.
	 */
	public void playSpeakingAudio(String q) {
		try {
			tempAudJson = q;
			CommonUtil.logMessage(LogLevel.ERROR, "URL", "viewPteSpeaking=hit q=" + q);

			final JSONObject jObj = new JSONObject(q);
			temp_name = jObj.getString("audio_sol");
			String audioUrl = "http://testsite.example/onlinetest/" + jObj.getString("folder_name") + "/" + jObj.getString("audio_sol");
			CommonUtil.logMessage(LogLevel.ERROR, "address", "= " + audioUrl);
			audioUrl = resolveMediaUrls(audioUrl);
			CommonUtil.logMessage(LogLevel.ERROR, "URL", "URL= " + audioUrl);
			if (temp_audio.equalsIgnoreCase(audioUrl)) {
				CommonUtil.logMessage(LogLevel.ERROR, "URL", "if temp_audio 0= " + audioUrl);
			} else {
				CommonUtil.logMessage(LogLevel.ERROR, "URL", "else temp_audio 0= " + audioUrl);
				stopAllMedia();
				temp_audio = audioUrl;

				player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				audioTask = new AudioPlaybackTask(jObj);
				audioTask.execute(audioUrl);
			}
		} catch (Exception e) {
			CommonUtil.logMessage(LogLevel.ERROR, "Exception viewPte", "" + e.toString());
		}
	}

	/* Plays a beep, then records the spoken answer for the allowed time */
	public void startRecording(final JSONObject json) {
		// The beep comes 3 seconds after the call, and recording starts 1 second after the beep.
		// The file is named by question id with .3gp under the recording folder and is capped at
		// time2 seconds; the countdown of the same length shows the time left and, at its end,
		// stops the recorder, hides the microphone and presses Next.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isRemoving())
							return;
						// The beep replaces the shared player, so stopAllMedia will release it
						// like any other playback.
						player = MediaPlayer.create(getActivity(), R.raw.beep);

						player.setAudioStreamType(AudioManager.STREAM_MUSIC);
						player.start();
						infoText.setVisibility(View.VISIBLE);
						CommonUtil.logMessage(LogLevel.ERROR, "here", " " + isSpeaking);
						try {

							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										CommonUtil.logMessage(LogLevel.ERROR, "outputFile",
												recordingDir + currentQuestionId + ".3gp");
										recorder = new MediaRecorder();
										recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
										recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
										recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
										recorder.setOutputFile(recordingDir + currentQuestionId + ".3gp");
										recorder.setMaxDuration(Integer.parseInt(json.getString("time2")) * 1000);
										recorder.prepare();
										recorder.start();
										hasRecording = true;

									} catch (RuntimeException ise) {
										ise.printStackTrace();
									} catch (IOException ioe) {
										ioe.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, 1000L);

							// time2 is the answer time in seconds, e.g. "40" gives a 40000 ms
							// recording countdown.
							recordTimer = new CountDownTimer(Long.parseLong(json.getString("time2")) * 1000L, 1000L) {

								@Override
								public void onFinish() {
									infoText.setVisibility(View.VISIBLE);

									isRecording = false;

									try {
										if (recorder != null)
											recorder.stop();
									} catch (Exception e) {
										CommonUtil.logMessage(LogLevel.ERROR, "Exception while stoping myAudioRecorder", " " + e.toString());
									}
									recordingImage.setVisibility(View.GONE);
									recordingAnimation.stop();
									nextButton.performClick();
								}

								@Override
								public void onTick(long millisUntilFinished) {
									try {
										infoText.setText(CommonUtil.formatDuration(millisUntilFinished));
										if (millisUntilFinished >= (Long.parseLong(json.getString("time2")) * 1000L))
											recordTimer.cancel();
									} catch (Exception e) {
										CommonUtil.logMessage(LogLevel.ERROR, "here", " " + e.toString());
									}

								}

							}.start();
						} catch (Exception e) {
							CommonUtil.logMessage(LogLevel.ERROR, "Exception recording", "" + e.toString());
						}

						recordingImage.setVisibility(View.VISIBLE);
						recordingAnimation.start();
						isRecording = true;
					}
				});
			}
		}, 3000L);
	}

	/**
	 * Parses the JSON only to check it; invalid text throws, is printed, and no timer starts. One
	 * second later the answer box opens with a chronometer from zero, and at 600000 ms, i.e. 10
	 * minutes, the box is disabled and Next is pressed.
	 */
	public void startSpeakingTimer(String q) {
		try {
			new JSONObject(q);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							descriptiveAnswer.setEnabled(true);
							descriptiveAnswer.setFocusable(true);
							descriptiveAnswer.setFocusableInTouchMode(true);
							chronometer.setVisibility(View.VISIBLE);
							chronometer.setBase(SystemClock.elapsedRealtime());
							chronometer.start();
						}
					});

				}

			}, 1000L);
			chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
				@Override
				public void onChronometerTick(Chronometer timer) {
					long elapsedMillis = SystemClock.elapsedRealtime() - timer.getBase();
					if (elapsedMillis >= 600000L) {

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								descriptiveAnswer.setEnabled(false);
								chronometer.stop();
								chronometer.setVisibility(View.GONE);
								nextButton.performClick();
							}
						});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like the speaking timer but allows 1200000 ms, i.e. 20 minutes, before the box is
	 * disabled and Next is pressed.
	 */
	public void startDescriptiveTimer(String q) {
		try {
			new JSONObject(q);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							descriptiveAnswer.setEnabled(true);
							descriptiveAnswer.setFocusable(true);
							descriptiveAnswer.setFocusableInTouchMode(true);
							chronometer.setVisibility(View.VISIBLE);
							chronometer.setBase(SystemClock.elapsedRealtime());
							chronometer.start();
						}
					});

				}

			}, 1000L);

			chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
				@Override
				public void onChronometerTick(Chronometer timer) {
					long elapsedMillis = SystemClock.elapsedRealtime() - timer.getBase();

					if (elapsedMillis >= 1200000L) {

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								descriptiveAnswer.setEnabled(false);
								chronometer.stop();
								chronometer.setVisibility(View.GONE);
								nextButton.performClick();
							}
						});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the shown question's answer, its seconds since the last save, the time left, the
	 * language and its mark into its resume_test row, then resets the question's time count; with
	 * no row for it, one row per question is inserted from the arrays.
	 */
	public void saveCurrentAnswer(int resumeId) {
		try {
			if (!canSave || !isTestMode)
				return;
			// the row of the question shown, whatever its type
			currentQuestionId = questionIds[currentQuestion];

			ContentValues testDetails = new ContentValues();

			int counterDb = database.countRows("resume_test", "test_id like '" + testId + "' and question_id = '" + currentQuestionId + "' AND user_id = '" + userId + "'");
			if (counterDb > 0) {

				testDetails.put("answer_given", answersGiven[currentQuestion]);
				testDetails.put("time", questionTimeSpent);
				testDetails.put("time_left", "" + timeLeftSeconds);
				testDetails.put("language", language);
				testDetails.put("is_marked", markedQuestions[currentQuestion] ? 1 : 0);
				database.updateRecords("resume_test", testDetails, "test_id like '" + testId + "' and question_id = '" + currentQuestionId + "' AND user_id = '" + userId + "'", null);
				questionTimeSpent = 0;
			} else {
				for (int i = 0; i < totalQuestions; i++) {
					testDetails.put("user_id", userId);
					testDetails.put("test_id", testId);
					testDetails.put("question_id", questionIds[i]);
					testDetails.put("language", language);
					testDetails.put("answer_given", answersGiven[i]);
					testDetails.put("time", timeSpent[i]);
					testDetails.put("time_left", "" + timeLeftSeconds);
					testDetails.put("is_marked", markedQuestions[i] ? 1 : 0);
					testDetails.put("test_clicked_as_finished", "0");
					database.insertRow("resume_test", testDetails);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops all media when the new question has no audio or names a different file from the last
	 * speaking audio, so the same file keeps playing across questions.
	 */
	public void checkAudioUpdate(String json) {
		String audioSol = "";
		try {
			CommonUtil.logMessage(LogLevel.ERROR, "URL", "updateAudio=hit q=" + json);
			JSONObject jsonObject = new JSONObject(json);
			audioSol = jsonObject.getString("audio_sol");
			CommonUtil.logMessage(LogLevel.ERROR, "URL", "URL updateAudio= " + audioSol + " temp=" + temp_name);
			if (audioSol.trim().length() == 0
					|| !audioSol.equalsIgnoreCase(temp_name)) {
				CommonUtil.logMessage(LogLevel.ERROR, "URL", "true updateAudio= " + temp_name);
				stopAllMedia();
			}

		} catch (Exception e) {
			CommonUtil.logMessage(LogLevel.ERROR, "Exception updateAudio", "" + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
		CommonUtil.logMessage(LogLevel.ERROR, "recording started", "true");
		// Marks speech as started, so Next stays blocked on a type 36 question until results
		// arrive.
		isSpeaking = true;
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
		CommonUtil.logMessage(LogLevel.ERROR, "recording started", "end");
	}

	@Override
	public void onError(int error) {
		String errorMessage = "Didn't understand, please try again.";
		switch (error) {
		case SpeechRecognizer.ERROR_AUDIO:
			errorMessage = "Audio recording error";
			break;
		case SpeechRecognizer.ERROR_CLIENT:
			errorMessage = "Client side error";
			break;
		case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
			errorMessage = "Insufficient permissions";
			break;
		case SpeechRecognizer.ERROR_NETWORK:
			errorMessage = "Network error";
			break;
		case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
			errorMessage = "Network timeout";
			break;
		case SpeechRecognizer.ERROR_NO_MATCH:
			// With no match, the recognizer is destroyed and either Next is pressed, when
			// autoNextOnSpeech is set, or listening starts again.
			if (speechRecognizer != null) {
				speechRecognizer.destroy();
				speechRecognizer = null;
				if (autoNextOnSpeech) {
					nextButton.performClick();
				} else {
					startSpeechRecognition();
				}
			}
			errorMessage = "No match";
			break;
		case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
			// A busy recognizer is torn down and listening starts again with a new one.
			if (speechRecognizer != null) {
				speechRecognizer.cancel();
				speechRecognizer.destroy();
				speechRecognizer = null;
				startSpeechRecognition();
			}
			errorMessage = "RecognitionService busy";
			break;
		case SpeechRecognizer.ERROR_SERVER:
			errorMessage = "error from server";
			break;
		case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
			errorMessage = "No speech input";
			break;

		}

		CommonUtil.logMessage(LogLevel.ERROR, "recording started", errorMessage);
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		CommonUtil.logMessage(LogLevel.ERROR, "recording started", "onReadyForSpeech");
	}

	@Override
	public void onResults(Bundle results) {

		String str = new String();

		strings = results
				.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		str = "" + strings.get(0);

		speechResult = "";
		CommonUtil.logMessage(LogLevel.ERROR, "testing1", "str " + str);
		speechResult = str;

		CommonUtil.showShortToast(getActivity(), "" + str);
		speechRecognizer.stopListening();
		isSpeaking = false;
		nextButton.setEnabled(true);
		nextButton.performClick();
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	private void syncAudioProgress() {
		do {
			player.getCurrentPosition();
			try {
				if (audioSeekBar.getProgress() >= 100) {
					return;
				}
			} catch (Exception e) {
			}
		} while (false);
	}

	/**
	 * With attempted data present, the submit dialog opens only when "no_entry_in_database" is
	 * set, and otherwise nothing happens. Otherwise a Save & Exit dialog opens in test mode,
	 * closing the host's drawer first, and its positive button stops the clock and media and asks
	 * the page to save and exit.
	 */
	public void confirmSaveExit() {
		if (!attemptedJson.equalsIgnoreCase("")) {
			if (getArguments().getBoolean("no_entry_in_database"))
				showSubmitDialog();
			return;
		}
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

		View alertView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view, null);
		View titleView = alertView.findViewById(R.id.dialog_view_title);
		TextView titleText = (CustomTextView) titleView.findViewById(R.id.dialog_title_text);
		CustomTextView titleCross = (CustomTextView) titleView.findViewById(R.id.cross_icon);
		titleCross.setFont(CommonUtil.FontType.ICON_FONT, 0);

		TextView alertMesgText = (TextView) alertView.findViewById(R.id.dialog_message);
		Button alertPosButton = (Button) alertView.findViewById(R.id.dialog_pos_btn);
		Button alertNegButton = (Button) alertView.findViewById(R.id.dialog_neg_btn);

		titleText.setText("Save & Exit");
		if (!isTestMode) {
			alertMesgText.setText("Want to Exit?");
			alertPosButton.setText("Yes");
		} else {
			alertMesgText.setText("Save & Resume the test anytime");
			alertPosButton.setText("Save & Exit");
		}
		alertNegButton.setText("Cancel");
		alertBuilder.setView(alertView);
		exitDialog = alertBuilder.create();

		alertPosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				if (isTestMode && !isReviewMode) {
					testCountDown.cancel();
					stopAllMedia();
					webView.loadUrl("javascript:saveAndExit()");
				}
			}
		});
		alertNegButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		titleCross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		if (isTestMode) {
			if (((TestPlatform) getActivity()).isDrawerVisible())
				((TestPlatform) getActivity()).closeDrawer();

			if (!exitDialog.isShowing())
				exitDialog.show();
		}
	}

	/**
	 * Collapses the footer to zero height, shows the question palette and slides the footer up;
	 * once the animation ends the footer fills the parent from the top.
	 */
	public void slideFooterUp() {
		CommonUtil.logMessage(LogLevel.ERROR, "TVF", "SlideToAbove");
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
		footerLayout.setLayoutParams(lp);
		questionDetailView.setVisibility(View.VISIBLE);
		// The end offset of −5 is five times the view's own height upward, reached in 50 ms.
		Animation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -5f);
		animate.setDuration(50L);
		animate.setFillAfter(true);
		animate.setFillEnabled(true);
		footerLayout.startAnimation(animate);
		animate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				footerLayout.clearAnimation();
				// the palette covers the page until it slides down again
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				footerLayout.setLayoutParams(lp);
			}
		});
	}

	/**
	 * Hides the palette and slides the footer from 100 to 50 own heights above its place in 30 ms;
	 * the footer is set to wrap its content at once and is pinned to the bottom when the animation
	 * ends.
	 */
	public void slideFooterDown() {
		CommonUtil.logMessage(LogLevel.ERROR, "TVF", "SlideToDown");
		questionDetailView.setVisibility(View.GONE);
		Animation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -100f, Animation.RELATIVE_TO_SELF, -50f);
		animate.setDuration(30L);
		animate.setFillAfter(true);
		animate.setFillEnabled(true);
		footerLayout.startAnimation(animate);
		animate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				footerLayout.clearAnimation();
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				footerLayout.setLayoutParams(lp);
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		footerLayout.setLayoutParams(lp);
	}
}
