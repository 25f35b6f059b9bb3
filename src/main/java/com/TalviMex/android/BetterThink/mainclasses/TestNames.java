/*
 * Lists a topic's tests from the server and sends each click to the screen its button's label
 * names. loadTests posts the user, topic and exam level with request code TOPIC_TESTS. onResult
 * turns the reply's details array into TestItem rows and refreshes the adapter. Loading runs from
 * onResume, so the first load follows onCreate and every return reloads. A tap on the no-network
 * icon or the error message runs it again through onClick.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.TestNameAdapter;
import com.TalviMex.android.BetterThink.model.TestItem;
import com.TalviMex.android.BetterThink.model.Topic;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.test_platform.DiagnosticResultSheet;
import com.TalviMex.android.BetterThink.test_platform.ScoreCard;
import com.TalviMex.android.BetterThink.test_platform.TestInfo;
import com.TalviMex.android.BetterThink.test_platform.TestUploadMiddle;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tests and videos of a topic (extra `topic`, from a pack's topic list). Each test row's button
 * says what the student can do with it (TestNameAdapter): Take Test and Resume open the test's info
 * screen, Upload its sheet upload, Analysis its score card; a closed test is Locked. A video row
 * plays its video. The list is reloaded each time the screen comes back, as taking a test changes it.
 */
public class TestNames extends AppCompatActivity implements ApiCallback, TestNameAdapter.TestNameClickListener, View.OnClickListener {
    /**
     * Request code given to the task and passed back to onResult and to the error report.
     */
    static final int TOPIC_TESTS = 117;

    Topic topic;
    final List<TestItem> tests = new ArrayList<>();
    TestNameAdapter adapter;
    RecyclerView recycler;
    ImageView noNetworkIcon;
    TextView errorMessage;
    /**
     * Kept as a field so a parse failure can be reported with the exact form that was sent.
     */
    FormBody.Builder params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_names);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        topic = (Topic) getIntent().getSerializableExtra("topic");
        setTitle(topic == null ? "" : topic.getTitle());
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TestNameAdapter(tests, this);
        adapter.setOnItemClickListener(this);
        recycler.setAdapter(adapter);
        noNetworkIcon = findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);
        errorMessage = findViewById(R.id.error_message);
        errorMessage.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadTests();
    }

    void loadTests() {
        errorMessage.setVisibility(View.GONE);
        // With no topic there is nothing to ask for, so even the no-network icon stays hidden;
        // offline, the icon is shown as the way to retry.
        if (topic == null || !NetworkChecker.getInstance(this).isOnline()) {
            noNetworkIcon.setVisibility(topic == null ? View.GONE : View.VISIBLE);
            return;
        }
        noNetworkIcon.setVisibility(View.GONE);
        params = new FormBody.Builder();
        params.add("user_id", PreferenceHelper.getString(this, "beta_id"));
        params.add("topic_id", topic.getTopicId());
        params.add("exam_level_id", topic.getExamLevelId());
        ApiTask task = BetterThink.getInstance().createApiTask();
        task.configure(this, "https://cms.learning.example/apps/betterthink_app/betterthink_app_20.php/topic_tests", params, TOPIC_TESTS, this);
        CommonUtil.showLoading(this, task, "Please wait...", false, false);
        task.execute();
    }

    @Override
    public void onResult(String result, int requestCode, boolean success) {
        CommonUtil.dismissDialogs();
        // An empty reply is treated like a lost connection and shows the retry icon instead of an
        // error.
        if (TextUtils.isEmpty(result)) {
            noNetworkIcon.setVisibility(View.VISIBLE);
            return;
        }
        if (!CommonUtil.isSuccessResponse(result)) {
            errorMessage.setVisibility(View.VISIBLE);
            // The error text is rendered as HTML, so tags in it show as formatting.
            errorMessage.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
            return;
        }
        try {
            JSONArray details = new JSONObject(result).getJSONArray("details");
            // The list is emptied only after details has been read, so a reply without that array
            // leaves the old rows on screen.
            tests.clear();
            for (int i = 0; i < details.length(); i++) {
                JSONObject row = details.getJSONObject(i);
                TestItem test = new TestItem();
                test.setTestId(row.optString("test_id"));
                test.setTitle(row.optString("test_name"));
                // Missing counts default to "0", and lang and status below default to 1.
                test.setQuestionCount(row.optString("questions", "0"));
                test.setScore(row.optString("score"));
                test.setAttemptCount(row.optString("attempts", "0"));
                // finished is null when the key is absent, unlike optString's empty string, so the
                // two cases stay apart.
                test.setFinishedFlag(row.has("finished") ? row.getString("finished") : null);
                test.setVideoLink(row.optString("video_link"));
                test.setIsMock(row.optInt("ismock"));
                test.setLang(row.optInt("lang", 1));
                test.setCategoryId(row.optString("category_id"));
                test.setCatName(row.optString("cat_name"));
                test.setTtakenId(row.optString("ttaken_id"));
                test.setStatus(row.optInt("status", 1));
                tests.add(test);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            CommonUtil.sendErrorReport(this, requestCode, params, result, e);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        TestItem test = tests.get(position);
        // The branch is picked by the button's label as the adapter set it, compared without case;
        // any label other than Locked, Analysis or Upload opens the test info screen.
        String action = ((Button) v).getText().toString();
        Intent intent;
        // A locked test only shows a toast and opens nothing.
        if (action.equalsIgnoreCase("Locked")) {
            Toast.makeText(this, "This test is closed", Toast.LENGTH_SHORT).show();
            return;
        } else if (action.equalsIgnoreCase("Analysis")) {
            // as the history does: a test taken from the dashboard ended on the diagnostic sheet, which deleted its local copy
            intent = new Intent(this, test.getStatus() == 2 ? DiagnosticResultSheet.class : ScoreCard.class);
            intent.putExtra("test_name", test.getTitle());
            intent.putExtra("ttaken_id", test.getTtakenId());
            intent.putExtra("handle", test.getHandle());
            intent.putExtra("link", test.getLink());
        } else if (action.equalsIgnoreCase("Upload")) {
            intent = new Intent(this, TestUploadMiddle.class);
            intent.putExtra("test_name", test.getTitle());
            intent.putExtra("handle", test.getHandle());
            // The attempt id is read with getFirstValue from the local ttaken_table, filtered by
            // this test and the beta_id user; both values go through sqlEscapeString, so a quote
            // inside an id can't break the where clause.
            intent.putExtra("ttaken_id", CommonUtil.getDatabase(this).getFirstValue("ttaken_table", "ttaken_id",
                    "test_id = " + android.database.DatabaseUtils.sqlEscapeString(test.getTestId())
                            + " AND user_id = " + android.database.DatabaseUtils.sqlEscapeString(PreferenceHelper.getString(this, "beta_id"))));
            intent.putExtra("no_entry_in_database", false);
            intent.putExtra("boolFlag", false);
            intent.putExtra("lang", test.getLang());
        } else {
            // Take Test or Resume: the info screen starts or resumes the test
            intent = new Intent(this, TestInfo.class);
            intent.putExtra("lang", test.getLang());
            intent.putExtra("no_entry_in_database", true);
            intent.putExtra("came_from_upcoming", 0);
        }
        // These extras are added whichever branch chose the screen.
        intent.putExtra("test_id", test.getTestId());
        intent.putExtra("isMock", test.getIsMock());
        intent.putExtra("main_cat_id", test.getCategoryId());
        intent.putExtra("main_cat_name", test.getCatName());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        loadTests();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
