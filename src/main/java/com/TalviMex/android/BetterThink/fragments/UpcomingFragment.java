/*
 * Shows the user's test history from a server request and routes taps on each row's button to the
 * matching screen. loadTests posts a form request with this fragment as callback. onResult parses
 * the JSON "test_history" array into TestHistoryItem objects, checks the local database to set
 * each item's download, analysis, lock and resume flags, and then builds a new adapter. The tests
 * list is shared by the adapter, the click handler and the loader. onPause empties it so that the
 * next loadTests call is not skipped. When the network is down and nothing is listed, a no-network
 * image is shown, and tapping it retries loadTests.
 */
package com.TalviMex.android.BetterThink.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.TestHistoryAdapter;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.util2.SheetCallback;
import com.TalviMex.android.BetterThink.mainclasses.MyTests;
import com.TalviMex.android.BetterThink.mainclasses.WebLink;
import com.TalviMex.android.BetterThink.model.TestHistoryItem;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.test_platform.DiagnosticResultSheet;
import com.TalviMex.android.BetterThink.test_platform.ScoreCard;
import com.TalviMex.android.BetterThink.test_platform.TestInfo;
import com.TalviMex.android.BetterThink.test_platform.TestPlatform;
import com.TalviMex.android.BetterThink.test_platform.TestUploadMiddle;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.CommonUtil.LogLevel;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingFragment extends Fragment implements ApiCallback, TestHistoryAdapter.OnItemClickListener , SheetCallback, View.OnClickListener {

    public UpcomingFragment() {
        // Required empty public constructor
    }

    /**
     * The local database obtained in onCreateView. It is used to look up ttaken ids and to count
     * cached test_json rows for a test and the stored user.
     */
    private DatabaseManager database;
    Boolean firstTime = false;
    /**
     * This list backs the adapter. loadTests does nothing while it holds items, and onPause
     * empties it.
     */
    List<TestHistoryItem> tests = new ArrayList<TestHistoryItem>();
    TestHistoryAdapter adapter;
    RecyclerView recyclerView;
    TextView emptyView;
    ImageView noNetworkView;
    /**
     * Kept from the last loadTests call so that onResult can attach it to an error report when
     * parsing fails.
     */
    FormBody.Builder requestParams;
    /**
     * Set in onAttach and again in onCreateView. It is used for toasts, network checks and string
     * lookups.
     */
    Context context;
    /**
     * Makes the offline notice in onResume and setUserVisibleHint appear at most once per
     * instance. The first check that passes sets it to false before deciding what to show.
     */
    boolean firstLoad = true;

    @Override
    public void onPause() {
        super.onPause();
        // Emptying the list here is what lets a later loadTests call fetch again, because
        // loadTests returns early while rows exist.
        tests.clear();
        adapter.release();
    }

    @Override
    public void onResume() {
        super.onResume();


        // Log an item view event
        BetterThink.getInstance().logItemEvent("UPCOMING fragment");

        // Runs only on the first offline check after the view exists. If rows are already shown, a
        // toast is enough; otherwise the no-network image is shown.
        if (!CommonUtil.isNetworkAvailable(context) && firstLoad && getView() != null) {
            firstLoad = false;
            if (tests.size() > 0) {
                CommonUtil.showShortToast(context, getString(R.string.no_network));
            } else if (getActivity() == null) {
                return;
            } else {
                noNetworkView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_upcoming, container, false);
        // The adapter wraps the same tests list, but no click listener is set here; onResult sets
        // one when it builds its own adapter.
        database = CommonUtil.getDatabase(getActivity());
        context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.UpcomingFragmentRecycler);
        adapter = new TestHistoryAdapter(tests, getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        emptyView = view.findViewById(R.id.empty_view);
        noNetworkView = view.findViewById(R.id.no_network);
        // Tapping the no-network image retries the load through onClick.
        noNetworkView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so the context field is available even before the
        // view is created.
        this.context = context;
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent=null;

        // A handle of 0 sends any tap to WebLink with the item's link, name and header flag,
        // whatever the button label, and then returns.
        if (tests.get(position).getHandle() == 0) {
            intent = new Intent(getActivity(), WebLink.class);
            intent.putExtra("link", tests.get(position).getLink());
            intent.putExtra("header_txt", tests.get(position).getTestName());
            intent.putExtra("is_header", tests.get(position).getIsHeader());
            startActivity(intent);
            return;
        }

        // The clicked view is treated as a Button, and its label, compared without regard to case,
        // picks the action.
        Button button = (Button) view;
        if (button.getText().toString().equalsIgnoreCase("Analysis")) {
            // Status 2 opens the diagnostic result sheet and any other status opens the score
            // card. Both receive the same extras below.
            if (tests.get(position).getStatus() == 2)
                intent = new Intent(getActivity(), DiagnosticResultSheet.class);
            else
                intent = new Intent(getActivity(), ScoreCard.class);
            intent.putExtra("test_id", tests.get(position).getTestId());
            intent.putExtra("ttaken_id", tests.get(position).getTtakenId());
            intent.putExtra("isMock", tests.get(position).getIsMock());
            intent.putExtra("main_cat_name", tests.get(position).getCatName());
            intent.putExtra("main_cat_id", tests.get(position).getCategoryId());
            intent.putExtra("handle",tests.get(position).getHandle());
            // CLEAR_TOP reuses an existing instance of the target activity in the task instead of
            // stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Each branch that does not go to WebLink clears MyTests.selectedTab before its
            // activity starts.
            MyTests.selectedTab = "";
        }
        else if (button.getText().toString().equalsIgnoreCase("Resume")) {
            if (tests.get(position).getHandle() == 0) {
                intent = new Intent(getActivity(), WebLink.class);
                intent.putExtra("link", tests.get(position).getLink());
                intent.putExtra("header_txt", tests.get(position).getTestName());
                intent.putExtra("is_header", tests.get(position).getIsHeader());
            } else {
                intent = new Intent(getActivity(), TestPlatform.class);
                intent.putExtra("btn", "Resume");
                intent.putExtra("testattempted", "");
                intent.putExtra("test_id", tests.get(position).getTestId());
                intent.putExtra("boolFlag", true);
                // The ttaken id comes from the local ttaken_table, looked up by test id and the
                // stored beta_id user, not from the list item. sqlLiteral quotes both values.
                String ttaken = database.getFirstValue("ttaken_table", "ttaken_id", "test_id = " + sqlLiteral(tests.get(position).getTestId()) + " AND user_id = " + sqlLiteral(PreferenceHelper.getString(getActivity(), "beta_id")));
                CommonUtil.logMessage(LogLevel.ERROR, "Upcoming Fragment", "ttaken=" + ttaken);
                intent.putExtra("ttaken_id", ttaken);
                intent.putExtra("isMock", tests.get(position).getIsMock());
                intent.putExtra("no_entry_in_database", false);
                intent.putExtra("main_cat_name", tests.get(position).getCatName());
                intent.putExtra("main_cat_id", tests.get(position).getCategoryId());
                MyTests.selectedTab = "";
                startActivity(intent);
                return;
            }
        }
        else if (button.getText().toString().equalsIgnoreCase("Locked")) {
            // Locked rows start no activity.
            return;
        }
        else if (button.getText().toString().equalsIgnoreCase("Upload")) {
            if (tests.get(position).getHandle() == 0) {
                intent = new Intent(getActivity(), WebLink.class);
                intent.putExtra("link", tests.get(position).getLink());
                intent.putExtra("header_txt", tests.get(position).getTestName());
                intent.putExtra("is_header", tests.get(position).getIsHeader());
            } else {
                intent = new Intent(getActivity(), TestUploadMiddle.class);
                intent.putExtra("test_name", tests.get(position).getTestName());
                intent.putExtra("test_id", tests.get(position).getTestId());
                intent.putExtra("main_cat_id", tests.get(position).getCategoryId());
                intent.putExtra("main_cat_name", tests.get(position).getCatName());
                intent.putExtra("handle", tests.get(position).getHandle());
                // The same local ttaken_table lookup as the Resume branch, keyed by test id and
                // stored user.
                intent.putExtra("ttaken_id", database.getFirstValue("ttaken_table", "ttaken_id", "test_id = " + sqlLiteral(tests.get(position).getTestId()) + " AND user_id = " + sqlLiteral(PreferenceHelper.getString(getActivity(), "beta_id"))));
                intent.putExtra("no_entry_in_database", false);
                intent.putExtra("boolFlag", false);
                intent.putExtra("lang", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MyTests.selectedTab = "";
                startActivity(intent);
                return;
            }
        }
        else {
            // Any label not matched above opens TestInfo. It passes the whole item, and
            // no_entry_in_database is set to true, unlike the Resume and Upload paths.
            if (tests.get(position).getHandle() == 0) {
                intent = new Intent(getActivity(), WebLink.class);
                intent.putExtra("link", tests.get(position).getLink());
                intent.putExtra("header_txt", tests.get(position).getTestName());
                intent.putExtra("is_header", tests.get(position).getIsHeader());
            } else {
                intent = new Intent(getActivity(), TestInfo.class);
                intent.putExtra("test", tests.get(position));
                intent.putExtra("isMock", tests.get(position).getIsMock());
                intent.putExtra("test_id", tests.get(position).getTestId());
                intent.putExtra("main_cat_name", tests.get(position).getCatName());
                intent.putExtra("main_cat_id", tests.get(position).getCategoryId());
                intent.putExtra("no_entry_in_database", true);
                intent.putExtra("came_from_upcoming", 0);
                intent.putExtra("lang", 1);
                CommonUtil.logMessage(LogLevel.ERROR,"Callled","from upcoming fragment");
                MyTests.selectedTab = "";
                startActivity(intent);
                return;
            }
        }
        // This is reached by the Analysis branch and by the handle-0 branches inside Resume,
        // Upload and the fallback. Every other path starts its own activity and returns.
        startActivity(intent);
    }

    @Override
    public void onResult(String response, int requestCode, boolean success) {
        // The loading dialog from loadTests is dismissed first, so it closes even when the
        // fragment has since been detached.
        CommonUtil.dismissDialogs();
        if (getActivity() == null) return;
        // A failed call while offline shows a toast if rows are already listed, otherwise the
        // no-network image, and then skips parsing.
        if (!success && !CommonUtil.isNetworkAvailable(context)) {
            if (tests.size() > 0) {
                CommonUtil.showShortToast(context, getString(R.string.no_network));
            } else if (getActivity() == null) {
                return;
            } else {
                noNetworkView.setVisibility(View.VISIBLE);
            }
            return;
        }
    if (!response.isEmpty()){
        if (CommonUtil.isSuccessResponse(response)) {
            // Old rows are dropped only after the server reports success, so an error response
            // leaves the list contents untouched.
            tests.clear();
            String testname, maxscore, testid, totaltime, score, totcorrect, totques, totattempt, ttakenid, addeddate, analysislink, categoryId, catName;
            int status, isheader, handle,enablebackbutton;
            try {
                JSONObject obj = new JSONObject(response);
                JSONArray test_history = obj.getJSONArray("test_history");
                TestHistoryItem item;
                // Each field is copied only when its key is present, so a missing key leaves the
                // TestHistoryItem default in place.
                for (int i = 0; i < test_history.length(); i++) {
                    JSONObject item_object = test_history.getJSONObject(i);
                    item = new TestHistoryItem();
                    if (item_object.has("test_name")) {
                        testname = item_object.getString("test_name");
                        item.setTestName(testname);
                    }

                    if (item_object.has("enable_back_button")) {
                        enablebackbutton = item_object.getInt("enable_back_button");
                        item.setEnableBackButton(enablebackbutton);
                    }

                    if (item_object.has("max_score")) {
                        maxscore = item_object.getString("max_score");
                        item.setMaxScore(maxscore);
                    }

                    if (item_object.has("testid")) {
                        testid = item_object.getString("testid");
                        item.setTestId(testid);
                    }

                    if (item_object.has("total_time")) {
                        totaltime = item_object.getString("total_time");
                        item.setTotalTime(totaltime);
                    }

                    if (item_object.has("score")) {
                        score = item_object.getString("score");
                        item.setScore(score);
                    }

                    if (item_object.has("tot_correct")) {
                        totcorrect = item_object.getString("tot_correct");
                        item.setTotCorrect(totcorrect);
                    }

                    if (item_object.has("tot_ques")) {
                        totques = item_object.getString("tot_ques");
                        item.setTotQues(totques);
                    }

                    if (item_object.has("tot_attempt")) {
                        totattempt = item_object.getString("tot_attempt");
                        item.setTotAttempt(totattempt);
                    }

                    if (item_object.has("ttakenid")) {
                        ttakenid = item_object.getString("ttakenid");
                        item.setTtakenId(ttakenid);
                    }

                    if (item_object.has("added_date")) {
                        addeddate = item_object.getString("added_date");
                        item.setAddedDate(addeddate);
                    }

                    if (item_object.has("status")) {
                        status = item_object.getInt("status");
                        item.setStatus(status);
                    }

                    if (item_object.has("handle")) {
                        handle = item_object.getInt("handle");
                        item.setHandle(handle);
                    }

                    if (item_object.has("analysis_link")) {
                        analysislink = item_object.getString("analysis_link");
                        item.setAnalysisLink(analysislink);
                    }

                    if (item_object.has("is_header")) {
                        isheader = item_object.getInt("is_header");
                        item.setIsHeader(isheader);
                    }

                    if (item_object.has("category_id")) {
                        categoryId = item_object.getString("category_id");
                        item.setCategoryId(categoryId);
                    }

                    if (item_object.has("cat_name")) {
                        catName = item_object.getString("cat_name");
                        item.setCatName(catName);
                    }

                    // Every item starts with attempt state 0 and not resumable. The status checks
                    // below then set the remaining flags.
                    item.setAttemptState(0);
                    item.setResumable(false);

                    // optInt returns 0 for a missing or non-numeric status, so such items also
                    // take this branch: no analysis and not locked. The download button shows only
                    // when no cached test_json row exists for this test and user. For example,
                    // status 1 with one cached row leaves the download button hidden.
                    if (item_object.optInt("status") != 2) {
                        item.setAnalysisAvailable(false);
                        item.setResumable(false);
                        item.setLocked(false);
                        item.setDownloadVisible(database.countRows("test_json", "test_id = " + sqlLiteral(item.getTestId()) + " AND user_id = " + sqlLiteral(PreferenceHelper.getString(getActivity(), "beta_id"))) == 0);
                    }
                    else if (obj.getJSONArray("test_history").getJSONObject(i).getInt("status") == 2) {
                        if (obj.getJSONArray("test_history").getJSONObject(i).getInt("ttakenid") > 0) {
                            item.setAnalysisAvailable(true);
                            item.setLocked(false);
                            item.setResumable(false);
                        } else {
                            if (database.countRows("test_json", "test_id = " + sqlLiteral(obj.getJSONArray("test_history").getJSONObject(i).getString("testid")) + " AND user_id = " + sqlLiteral(PreferenceHelper.getString(getActivity(), "beta_id"))) > 0) {
                                item.setResumable(false);
                                item.setLocked(false);
                                item.setAnalysisAvailable(true);
                            }
                            else {
                                item.setAnalysisAvailable(false);
                                item.setResumable(false);
                                item.setLocked(true);
                            }
                        }
                    }
                    tests.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtil.sendErrorReport(getContext(),requestCode,requestParams,response,e);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new adapter replaces the one from onCreateView, and only here is this fragment set
            // as the adapter's click listener.
            if (!tests.isEmpty()) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new TestHistoryAdapter(tests, getActivity());
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                adapter.setOnItemClickListener(this);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
        else {
            // A non-success response hides the list and shows the message from
            // CommonUtil.getErrorMessage, rendered as HTML, in the empty view.
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
            recyclerView.setVisibility(View.GONE);
        }

    }
    else {
        // An empty body is treated as having no tests.
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    }

    /**
     * Starts the history request unless rows are already loaded or no context is given. The
     * response arrives in onResult with request code 0.
     */
    public void loadTests(Context context) {

        try {

            if (!tests.isEmpty() || context == null) {
                return;
            }

            // The request always asks for page 1 with the stored beta_id as user and type 0. The
            // builder stays in the field for error reports.
            requestParams = new FormBody.Builder();
            requestParams.add("current_page", "1");
            requestParams.add("user_id", PreferenceHelper.getString(context, "beta_id"));
            requestParams.add("type", String.valueOf(0));
            NetworkChecker networkChecker = NetworkChecker.getInstance(context);

            // check network connection
            if (networkChecker.isOnline()) {
                ApiTask apiTask = BetterThink.getInstance().createApiTask();
                // This fragment is passed as the callback, so onResult receives the response.
                apiTask.configure(context, "https://cms.learnhub.example/apps/prep_app/prep_app_20.php/combine_data", requestParams, 0, this);
                // The loading dialog is tied to apiTask and is closed by CommonUtil.dismissDialogs
                // in onResult.
                CommonUtil.showLoading(context, apiTask, "Please wait...", false, false);
                apiTask.execute();
                // The request has already been sent, so this check only guards the view update
                // that follows.
                if (getActivity() == null) return;
                noNetworkView.setVisibility(View.GONE);
                CommonUtil.logMessage(LogLevel.ERROR,"inside","");
            }

            // network not available
            else {
                // When offline with rows listed, only a toast is shown. With an empty list, the
                // no-network image replaces the empty view.
                if (tests.size() > 0) {
                    CommonUtil.showShortToast(context, getString(R.string.no_network));
                } else if (getActivity() == null) {
                    return;
                } else {
                    noNetworkView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e) {
            // Any exception is printed and the load simply stops.
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Repeats the offline check from onResume when the fragment becomes visible and shares
        // firstLoad with it, so the notice shows once. Before onCreateView, getView() is null and
        // the check does nothing.
        if (isVisibleToUser) {
            try {

                if (!CommonUtil.isNetworkAvailable(getContext()) && firstLoad && getView() != null) {

                    firstLoad = false;

                    if (tests.size() > 0) {
                        CommonUtil.showShortToast(context, getString(R.string.no_network));
                    } else if (getActivity() == null) {
                        return;
                    } else {
                        noNetworkView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
    /**
     * String.valueOf turns null into the text null before escaping, so the result is always a
     * quoted SQL literal. For example, O'Neil becomes 'O''Neil'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    public void onClick(View v) {
        // Only the no-network image is handled. It retries loadTests, which sends a request only
        // while the list is empty.
        final int viewId = v.getId();
        if (viewId == noNetworkView.getId()) {
            loadTests(getActivity());
            return;
        }
    }


}
