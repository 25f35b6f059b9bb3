/*
 * Loads a scorecard for one test and shows the suggested mentors, the user's band and a list of
 * per-person section scores. onCreate binds the views and calls loadScores, which posts user_id
 * from preferences and the intent's test_id with request code 138, hiding the card while the
 * request runs. onResult handles only that code. On success it fills the text views, builds
 * ComparisonItem objects and shows them through a TopScorerAdapter; otherwise noNetworkText shows
 * the server message or serves as the error indicator.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.TopScorerAdapter;
import com.TalviMex.android.BetterThink.customViews.MyLinearLayoutManager;
import com.TalviMex.android.BetterThink.model.ComparisonItem;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComparisonScreen extends AppCompatActivity implements ApiCallback {
    private static final int RC_TITLELIST = 138;

    Toolbar toolbar;
    /**
     * Rows for the adapter; each successful reply appends to this list.
     */
    List<ComparisonItem> items = new ArrayList<>();
    RecyclerView scoresList;
    TextView noNetworkText, mentorsText, bandValue;
    CardView container;
    /**
     * Kept so a parse error report can include the request parameters.
     */
    FormBody.Builder requestParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scores);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Batch Name");
        noNetworkText = (TextView)findViewById(R.id.no_network);
        mentorsText = (TextView) findViewById(R.id.mentors);
        bandValue = (TextView) findViewById(R.id.band_val);
        container = (CardView) findViewById(R.id.container);
        scoresList = (RecyclerView)findViewById(R.id.top_scorers);
        loadScores();
    }

    private void loadScores(){
        if(NetworkChecker.getInstance(this).isOnline()){
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", PreferenceHelper.getString(this,"user_id"));
            // getExtras() must be non-null, so the launching intent has to carry test_id as an
            // extra.
            requestParams.add("test_id",this.getIntent().getExtras().getString("test_id"));
            ApiTask task = BetterThink.getInstance().createApiTask();
            String endpointUrl = "https://cms.learning-portal.example/apps/portal_app/portal_app_20.php/topper_scorecard";
            task.configure(this, endpointUrl, requestParams,RC_TITLELIST, this);

            // The card stays hidden until onResult sees success 1, so a failed reply never shows
            // empty fields.
            container.setVisibility(View.GONE);
            CommonUtil.showLoading(this, task, "Please wait...", false, false);
            task.execute();
        }
        else{
            container.setVisibility(View.GONE);
            noNetworkText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The outcome is read from the success field of the body; the boolean parameter isn't read.
     * Example: {"success":1,"suggested_mentor":"X","your_band":"7","comparison":[…]} shows
     * "Suggested Mentors: X" and band 7. Each comparison entry needs name, listening, reading,
     * speaking and writing, or the whole reply falls into the JSONException branch.
     */
    @Override
    public void onResult(String response, int requestCode, boolean success) {
        if(requestCode==RC_TITLELIST){
            CommonUtil.dismissDialogs();
            try {
                JSONObject outerObject = new JSONObject(response);
                if (outerObject.getInt("success") == 1) {
                    container.setVisibility(View.VISIBLE);
                    mentorsText.setText("Suggested Mentors: "+outerObject.getString("suggested_mentor"));
                    bandValue.setText(outerObject.getString("your_band"));

                    JSONArray titlesArray = outerObject.getJSONArray("comparison");
                    for (int i = 0; i < titlesArray.length(); i++) {
                        JSONObject titleObject = titlesArray.getJSONObject(i);
                        ComparisonItem item = new ComparisonItem();
                        item.setName(titleObject.getString("name"));
                        item.setListening(titleObject.getString("listening"));
                        item.setReading(titleObject.getString("reading"));
                        item.setSpeaking(titleObject.getString("speaking"));
                        item.setWriting(titleObject.getString("writing"));
                        items.add(item);
                    }

                    TopScorerAdapter adapter = new TopScorerAdapter(this, items);
                    scoresList.setAdapter(adapter);
                    // Vertical and not reversed.
                    MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
                    scoresList.setLayoutManager(linearLayoutManager);
                } else {
                    // For any success value other than 1, the no-network text is reused to show
                    // the server's message.
                    noNetworkText.setVisibility(View.VISIBLE);
                    noNetworkText.setText(outerObject.getString("message"));
                }

            } catch (JSONException je) {
                je.printStackTrace();
                CommonUtil.sendErrorReport(this, requestCode, requestParams, response, je);
                // After a parse error the text view shows whatever text it already holds from the
                // layout.
                noNetworkText.setVisibility(View.VISIBLE);
            }  catch (Exception e) {
                e.printStackTrace();
                noNetworkText.setVisibility(View.VISIBLE);
            }
        }
    }
}
