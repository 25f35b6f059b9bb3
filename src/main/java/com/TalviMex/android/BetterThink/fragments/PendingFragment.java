/*
 * Shows test-history entries page by page and fetches more as the list is scrolled to its end.
 * loadPage posts currentPage to the combine_data endpoint, and onResult takes current_page and
 * total_pages from the reply, replacing the list for page 1 and appending for later pages. The
 * scroll listener is attached once the first page arrives and uses the loading flag as a gate. It
 * clears the flag when it asks for a page, and onResult sets it again after a parsed reply, or
 * steps currentPage back after a failed one. onCreateView sends no request; loadPage is public,
 * and the no-network icon calls it.
 */
package com.TalviMex.android.BetterThink.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.UpcomingTestAdapter;
import com.TalviMex.android.BetterThink.model.TestHistoryItem;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.FormBody;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingFragment extends Fragment implements ApiCallback, View.OnClickListener {

    Context context;

    RecyclerView recycler;

    UpcomingTestAdapter adapter;

    List<TestHistoryItem> testHistory;

    LinearLayoutManager layoutManager;

    TextView emptyView;

    FormBody.Builder params;

    ImageView noNetworkIcon;

    /**
     * Filled by the scroll listener: visibleCount holds the first visible position, firstVisible
     * the number of attached child views, and totalCount the item count.
     */
    int visibleCount = 0, totalCount = 0, firstVisible = 0;

    /**
     * Overwritten by the values in each successful reply; paging stops once currentPage equals
     * totalPages.
     */
    public int currentPage = 1, totalPages = 1;

    /**
     * True means a new page may be requested; the scroll listener sets it false when it asks for
     * one.
     */
    boolean loading = true;

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Only downward scrolls are checked, so scrolling up never triggers a load.
            if (dy > 0) {
                //check for scroll down
                visibleCount = layoutManager.findFirstVisibleItemPosition();
                totalCount = layoutManager.getItemCount();
                firstVisible = layoutManager.getChildCount();

                if (loading) {

                    // True once the last item is on screen: with first visible position 7, 3
                    // attached children and 10 items, 7 + 3 = 10 reaches the total and a page is
                    // requested.
                    if ((visibleCount + firstVisible) >= totalCount) {

                        loading = false;
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Scroll", "cur=" + currentPage + " total=" + totalPages);

                        // On the last page loading stays false, so later scrolls request nothing
                        // more.
                        if (currentPage != totalPages) {

                            // Offline, the page number is kept and loading is reset so the same
                            // page can be asked for on a later scroll; loadPage then shows the
                            // offline toast or icon instead of sending.
                            if (NetworkChecker.getInstance(getActivity()).isOnline()) {
                                currentPage += 1;
                            } else {
                                loading = true;
                            }
                            //Do pagination.. i.e. fetch new data
                            loadPage();

                        }
                    }
                }

            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the event is logged each time the user returns to this screen.
        BetterThink.getInstance().logItemEvent("UNATTEMPTED fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pending, container, false);

        testHistory = new ArrayList<>();

        context = view.getContext();
        recycler = (RecyclerView) view.findViewById(R.id.PendingFragmentRecycler);
        // The layout manager is created here but is given to the recycler only when page 1 arrives
        // in onResult.
        layoutManager = new LinearLayoutManager(context);

        emptyView = (TextView) view.findViewById(R.id.empty_view);

        noNetworkIcon = (ImageView) view.findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResult(String response, int requestCode, boolean success) {
        CommonUtil.dismissDialogs();

        // a page the scroll asked for and did not get is asked for again on the next scroll
        if (!loading && !CommonUtil.isSuccessResponse(response)) {
            currentPage -= 1;
            loading = true;
        }

        // A failed request with no network keeps any listed items and shows a toast; with no
        // items, the icon is shown, unless the fragment is already detached.
        if (!success && !CommonUtil.isNetworkAvailable(context)) {

            if (testHistory.size() > 0) {
                CommonUtil.showShortToast(context, getString(R.string.no_network));
            } else {
                if (getActivity() == null) {
                    return;
                }
                noNetworkIcon.setVisibility(View.VISIBLE);
            }

        } else {

            if (!response.isEmpty()) {

                if (CommonUtil.isSuccessResponse(response)) {

                    try {

                        JSONObject object = new JSONObject(response);
                        // The server's page numbers overwrite the local ones, so the page it
                        // reports decides whether the list is replaced or appended to below.
                        currentPage = object.getInt("current_page");
                        totalPages = object.getInt("total_pages");

                        // Page 1 replaces the list, builds a new adapter and adds the scroll
                        // listener to the recycler.
                        if (currentPage == 1){

                            recycler.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            testHistory = parseTestHistory(response);

                            recycler.addOnScrollListener(scrollListener);

                            adapter = new UpcomingTestAdapter(context, testHistory);
                            recycler.setAdapter(adapter);
                            recycler.setLayoutManager(layoutManager);

                        } else {

                            // Later pages append to the list the adapter already holds, then
                            // refresh it.
                            List<TestHistoryItem> tempItems = parseTestHistory(response);
                            testHistory.addAll(tempItems);
                            adapter.notifyDataSetChanged();

                        }

                        // The gate reopens only after a reply is parsed; a parse failure below
                        // leaves loading as it was.
                        loading = true;

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.sendErrorReport(getContext(), requestCode, params, response, e);
                    } catch (Exception ex) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "excpetion pending frag", ex.toString());
                    }


                } else {
                    // With items already listed, a non-success reply shows a snackbar and returns,
                    // leaving the list visible.
                    if (testHistory.size() > 0) {
                        CommonUtil.showSnackbar(recycler, CommonUtil.getErrorMessage(response));
                        return;
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
                    }

                    recycler.setVisibility(View.GONE);

                }
            } else if (testHistory.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a new list from the test_history array, copying each field only when its key is
     * present.
     */
    public List<TestHistoryItem> parseTestHistory(String response) {

        List<TestHistoryItem> testHistoryList = new ArrayList<>();

        try {

            JSONObject testHistoryObj = new JSONObject(response);

            JSONArray testHistoryList_json = testHistoryObj.getJSONArray("test_history");

            for (int i = 0; i < testHistoryList_json.length(); i++) {

                JSONObject eachTestHistoryObj = testHistoryList_json.getJSONObject(i);
                TestHistoryItem testHistoryItem = new TestHistoryItem();

                if (eachTestHistoryObj.has("test_name")) {
                    testHistoryItem.setTestName(eachTestHistoryObj.getString("test_name"));
                }

                if (eachTestHistoryObj.has("max_score")) {
                    testHistoryItem.setMaxScore(eachTestHistoryObj.getString("max_score"));
                }

                if (eachTestHistoryObj.has("testid")) {
                    testHistoryItem.setTestId(eachTestHistoryObj.getString("testid"));
                }

                if (eachTestHistoryObj.has("total_time")) {
                    testHistoryItem.setTotalTime(eachTestHistoryObj.getString("total_time"));
                }

                if (eachTestHistoryObj.has("score")) {
                    testHistoryItem.setScore(eachTestHistoryObj.getString("score"));
                }

                if (eachTestHistoryObj.has("tot_correct")) {
                    testHistoryItem.setTotalCorrect(eachTestHistoryObj.getString("tot_correct"));
                }

                if (eachTestHistoryObj.has("tot_ques")) {
                    testHistoryItem.setTotalQuestions(eachTestHistoryObj.getString("tot_ques"));
                }

                if (eachTestHistoryObj.has("tot_attempt")) {
                    testHistoryItem.setTotalAttempted(eachTestHistoryObj.getString("tot_attempt"));
                }

                if (eachTestHistoryObj.has("ttakenid")) {
                    testHistoryItem.setTakenId(eachTestHistoryObj.getString("ttakenid"));
                }

                if (eachTestHistoryObj.has("added_date")) {
                    testHistoryItem.setAddedDate(eachTestHistoryObj.getString("added_date"));
                }

                if (eachTestHistoryObj.has("status")) {
                    // status, handle and is_header are read as ints, so a value JSONObject cannot
                    // convert throws and ends parsing.
                    testHistoryItem.setStatus(eachTestHistoryObj.getInt("status"));
                }

                if (eachTestHistoryObj.has("handle")) {
                    testHistoryItem.setHandle(eachTestHistoryObj.getInt("handle"));
                }

                if (eachTestHistoryObj.has("analysis_link")) {
                    testHistoryItem.setAnalysisLink(eachTestHistoryObj.getString("analysis_link"));
                }

                if (eachTestHistoryObj.has("is_header")) {
                    testHistoryItem.setIsHeader(eachTestHistoryObj.getInt("is_header"));
                }

                if (eachTestHistoryObj.has("category_id")) {
                    testHistoryItem.setCategoryId(eachTestHistoryObj.getString("category_id"));
                }

                if (eachTestHistoryObj.has("cat_name")) {
                    testHistoryItem.setCategoryName(eachTestHistoryObj.getString("cat_name"));
                }

                testHistoryList.add(testHistoryItem);
            }

        } catch (JSONException exception) {

            // Any JSONException ends the loop and the items parsed so far are returned; the stack
            // trace goes into a local writer that is then discarded, so nothing is printed.
            StringWriter w = new StringWriter();
            PrintWriter pw = new PrintWriter(w);
            exception.printStackTrace(pw);
        }

        return testHistoryList;
    }

    @Override
    public void onClick(View v) {


        // Only the no-network icon triggers a reload, and it asks for the page currentPage names.
        if (v.getId() == noNetworkIcon.getId()) {
            loadPage();
        }
    }

    /**
     * Requests currentPage, which the scroll listener has already advanced; offline it shows a
     * toast or the icon instead, and any exception is printed and swallowed.
     */
    public void loadPage() {

        try {

            if (NetworkChecker.getInstance(getActivity()).isOnline()) {

                params = new FormBody.Builder();

                params.add("current_page", "" + currentPage);
                // user_id is filled from the beta_id preference and type is always 1; onResult
                // does not check request code 0.
                params.add("user_id", PreferenceHelper.getString(getContext(), "beta_id"));
                params.add("type", String.valueOf(1));

                ApiTask task = BetterThink.getInstance().createApiTask();
                task.configure(getActivity(), "https://cms.quizprep.example/apps/quiz_app/quiz_app_20.php/combine_data", params, 0, this);
                CommonUtil.showLoading(getActivity(), task, "Please wait...", false, false);
                task.execute();

                // The request has already started before this check, so a detached fragment still
                // gets its onResult; only the icon update is skipped.
                if (getActivity() == null) {
                    return;
                }

                noNetworkIcon.setVisibility(View.GONE);

            } else {

                if (testHistory.size() > 0) {
                    CommonUtil.showShortToast(context, getString(R.string.no_network));
                } else {
                    if (getActivity() == null) {
                        return;
                    }
                    noNetworkIcon.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
