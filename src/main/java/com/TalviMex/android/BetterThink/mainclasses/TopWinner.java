/*
 * Fetches the contest winners once when the screen opens and shows them in a three-column grid.
 * loadWinners posts the user id with request code WINNERS. onResult copies the reply's currency
 * symbol into the static currencySymbol and turns the winners array into Winner rows. When offline
 * or the reply is empty, the no-network icon appears, and tapping it runs loadWinners again.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.WinnerAdapter;
import com.TalviMex.android.BetterThink.model.Winner;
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
 * The contest's winners, three to a row (opened from the dashboard's promotion). The prizes are in
 * the currency the server names; WinnerAdapter reads its symbol from {@link #currencySymbol}.
 */
public class TopWinner extends AppCompatActivity implements ApiCallback, View.OnClickListener {
    static final int WINNERS = 121;
    /**
     * Public and static so other classes can read it without a reference to this screen; it starts
     * empty and keeps its last value across visits.
     */
    public static String currencySymbol = "";

    final ArrayList<Winner> winners = new ArrayList<>();
    RecyclerView recycler;
    TextView errorMessage;
    ImageView noNetworkIcon;
    FormBody.Builder params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_winner);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Winners");
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter is built around the winners list and the screen width in pixels; onResult
        // refills that list and notifies the adapter.
        recycler.setAdapter(new WinnerAdapter(this, winners, getResources().getDisplayMetrics().widthPixels));
        errorMessage = findViewById(R.id.error_message);
        noNetworkIcon = findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);
        loadWinners();
    }

    void loadWinners() {
        // Offline, no request is made; the icon stays up until a tap retries.
        if (!NetworkChecker.getInstance(this).isOnline()) {
            noNetworkIcon.setVisibility(View.VISIBLE);
            return;
        }
        noNetworkIcon.setVisibility(View.GONE);
        params = new FormBody.Builder();
        params.add("user_id", PreferenceHelper.getString(this, "beta_id"));
        ApiTask task = BetterThink.getInstance().createApiTask();
        task.configure(this, "https://cms.learning.example/apps/betterthink_app/betterthink_app_20.php/top_winners", params, WINNERS, this);
        CommonUtil.showLoading(this, task, "Please wait...", false, false);
        task.execute();
    }

    @Override
    public void onResult(String result, int requestCode, boolean success) {
        CommonUtil.dismissDialogs();
        if (TextUtils.isEmpty(result)) {
            noNetworkIcon.setVisibility(View.VISIBLE);
            return;
        }
        if (!CommonUtil.isSuccessResponse(result)) {
            errorMessage.setVisibility(View.VISIBLE);
            // The error text is rendered as HTML.
            errorMessage.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
            return;
        }
        try {
            JSONObject reply = new JSONObject(result);
            // The current symbol is the fallback, so a reply without currency_symbol keeps the one
            // already known.
            currencySymbol = reply.optString("currency_symbol", currencySymbol);
            JSONArray rows = reply.getJSONArray("winners");
            // Cleared only after winners has been read, so a reply without the array leaves the
            // previous grid.
            winners.clear();
            for (int i = 0; i < rows.length(); i++) {
                Winner winner = new Winner();
                // Missing fields become empty strings through optString.
                winner.setName(rows.getJSONObject(i).optString("name"));
                winner.setImageUrl(rows.getJSONObject(i).optString("image"));
                winner.setPrizeMoney(rows.getJSONObject(i).optString("prize_money"));
                winners.add(winner);
            }
            recycler.getAdapter().notifyDataSetChanged();
        } catch (JSONException e) {
            // The form kept in params goes with the report, alongside the raw reply.
            CommonUtil.sendErrorReport(this, requestCode, params, result, e);
        }
    }

    @Override
    public void onClick(View v) {
        loadWinners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
