/*
 * Fetches one attempt's score card from the server and renders it. onCreate binds the views, reads
 * the test and attempt ids from the intent and calls fetchScoreCard. The reply arrives in
 * onResult, which either fills the card or, on a refusal or an unreadable reply, shows the
 * no-result panel with its retry button. Values taken from the reply (testAttempted, cTest) are
 * passed on when the analysis is opened. A static flag set by the analysis makes onResume fetch
 * the card again.
 */
package com.TalviMex.android.BetterThink.test_platform;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.mainclasses.ComparisonScreen;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The score card of one attempt at a test (extras "test_id" and "ttaken_id"; callers also pass
 * "main_cat_id", "handle", "test_name", "isMock", "lang" and the like), as the server scored it:
 * marks out of the total, correct, wrong, attempted and unattempted questions. Started by
 * TestUploadMiddle after a submission, by the test history and by push messages. It opens the
 * analysis of the answers (TestAnalysis) and, where the test has toppers, the comparison with them
 * (ComparisonScreen).
 */
public class ScoreCard extends AppCompatActivity implements ApiCallback, View.OnClickListener {
    /**
     * Every score card request is posted here. The form body also carries action=scorecard.
     */
    static final String URL = "https://cms.testprep.example/apps/prep_app/prep_app_20.php/scorecard";

    TextView nameText, dateText, scoreText, percentageText, correctText, wrongText, attemptedText, unattemptedText;
    View card, noResult;
    Button retryButton, analysisButton, compareButton;
    /**
     * Kept from the last request, so a failed parse can be reported together with the parameters
     * that produced it.
     */
    FormBody.Builder requestParams;
    String testId, ttakenId;
    /** Each question's answer as the analysis reads it (its extra "testattempted"): {"resume":{id:{answer,answered,correct_ans}}} */
    String testAttempted = "";
    /** 1 where the student may mark a written answer correct in the analysis */
    int cTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_card);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Score Card");
        card = findViewById(R.id.card);
        noResult = findViewById(R.id.no_result);
        nameText = findViewById(R.id.test_name);
        dateText = findViewById(R.id.test_date);
        scoreText = findViewById(R.id.score_value);
        percentageText = findViewById(R.id.percentage);
        correctText = findViewById(R.id.correct_val);
        wrongText = findViewById(R.id.incorrect_val);
        attemptedText = findViewById(R.id.attempted_val);
        unattemptedText = findViewById(R.id.unattempted_val);
        retryButton = findViewById(R.id.retry);
        analysisButton = findViewById(R.id.analysis);
        compareButton = findViewById(R.id.compare);
        retryButton.setOnClickListener(this);
        analysisButton.setOnClickListener(this);
        compareButton.setOnClickListener(this);
        testId = getIntent().getStringExtra("test_id");
        ttakenId = getIntent().getStringExtra("ttaken_id");
        nameText.setText(getIntent().getStringExtra("test_name"));
        fetchScoreCard();
    }

    private void fetchScoreCard() {
        // String.valueOf turns a missing extra into the text "null" rather than failing. The user
        // id comes from the stored beta_id preference.
        requestParams = new FormBody.Builder()
                .add("action", "scorecard")
                .add("userid", PreferenceHelper.getString(this, "beta_id"))
                .add("testid", String.valueOf(testId))
                .add("test_taken_id", String.valueOf(ttakenId));
        ApiTask apiTask = BetterThink.getInstance().createApiTask();
        // This activity is the callback, so the reply comes back through onResult. The same
        // request code is reused when a parse failure is reported.
        apiTask.configure(this, URL, requestParams, 120, this);
        CommonUtil.showLoading(this, apiTask, "Please wait...", false, false);
        // Hides the error panel before each attempt, so a retry starts without the old message on
        // screen.
        noResult.setVisibility(View.GONE);
        apiTask.execute();
    }

    @Override
    public void onResult(String result, int requestCode, boolean success) {
        // The loading dialog is closed first, whatever the reply holds.
        CommonUtil.dismissDialogs();
        try {
            JSONObject reply = new JSONObject(result);
            // Any success value other than 1 shows the server's message, or a default text if it
            // has none. A missing success key also counts, because optInt gives 0.
            if (reply.optInt("success") != 1) {
                showNoResult(reply.optString("message", "The score card is not ready yet"));
                return;
            }
            // From here on, each getX call throws JSONException on a missing key, which sends the
            // whole reply to the catch block. The optX fields may be absent.
            JSONObject scoreCard = reply.getJSONObject("Score_Card");
            int total = scoreCard.getInt("total_questions");
            int attempted = scoreCard.getInt("total_attempted");
            nameText.setText(scoreCard.getString("test_name"));
            dateText.setText(CommonUtil.formatDateReadable(scoreCard.optString("test_add")));
            scoreText.setText(Html.fromHtml(scoreCard.getString("score")));
            // Locale.ENGLISH keeps a dot as the decimal separator, so 72.5 is shown as "72.50 %".
            percentageText.setText(String.format(Locale.ENGLISH, "%.2f %%", scoreCard.getDouble("percentage")));
            percentageText.setVisibility(scoreCard.optInt("show_percentage") == 1 ? View.VISIBLE : View.GONE);
            correctText.setText("Correct: " + scoreCard.getString("correct"));
            wrongText.setText("Wrong: " + scoreCard.getString("wrong"));
            attemptedText.setText("Attempted: " + attempted + " of " + total);
            // Derived rather than read: 25 questions with 18 attempted shows "Not attempted: 7".
            unattemptedText.setText("Not attempted: " + (total - attempted));
            JSONObject resume = scoreCard.optJSONObject("resume");
            // Stays empty when the reply has no resume object, and an empty value hides the
            // analysis button below.
            testAttempted = resume == null ? "" : new JSONObject().put("resume", resume).toString();
            cTest = scoreCard.optInt("c_test");
            analysisButton.setVisibility(testAttempted.isEmpty() ? View.GONE : View.VISIBLE);
            // The comparison button appears only when the reply's toppers flag is 1.
            compareButton.setVisibility(scoreCard.optInt("toppers") == 1 ? View.VISIBLE : View.GONE);
            card.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            // A reply that is not JSON, or that lacks a required key, also lands here.
            showNoResult("Something went wrong");
            CommonUtil.sendErrorReport(this, 120, requestParams, result, e);
        }
    }

    private void showNoResult(String message) {
        card.setVisibility(View.GONE);
        noResult.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.no_result_txt)).setText(message);
    }

    @Override
    public void onClick(View view) {
        // Retry repeats the same request. The analysis receives the test name now on screen, plus
        // the answers and the c_test flag from the last successful reply.
        if (view.getId() == R.id.retry) {
            fetchScoreCard();
        } else if (view.getId() == R.id.analysis) {
            startActivity(new Intent(this, TestAnalysis.class).putExtra("test_name", nameText.getText().toString())
                    .putExtra("test_id", testId).putExtra("testattempted", testAttempted).putExtra("ttaken_id", ttakenId)
                    .putExtra("main_cat_id", getIntent().getStringExtra("main_cat_id")).putExtra("c_test", cTest));
        } else if (view.getId() == R.id.compare) {
            startActivity(new Intent(this, ComparisonScreen.class).putExtra("test_id", testId));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // an answer marked correct in the analysis changes the score
        if (AnalysisFragment.markedCorrect) {
            // Cleared before fetching, so later returns to this screen do not fetch again unless
            // the analysis sets the flag anew.
            AnalysisFragment.markedCorrect = false;
            fetchScoreCard();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
