/*
 * Shows a paged list of the user's past test attempts, fetched from a server one page at a time
 * and extended when the list is scrolled to its end. loadHistory builds a form request with the
 * page number, the stored user id and a subject filter, and the reply comes back asynchronously
 * through onResult under request code 2. That handler parses the JSON into TestHistoryItem rows in
 * the shared historyList the adapter renders, and records the server's total and current page. The
 * loading flag gates the scroll listener so it asks for one page at a time: the listener clears it
 * before a request, and a reply or an offline failure sets it again. Tapping a row opens a
 * diagnostic sheet, a score card or a web page, and subject buttons in the floating menu set a
 * filter and reload from page one.
 */
package com.TalviMex.android.BetterThink.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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
import com.TalviMex.android.BetterThink.adapter.HistoryAdapter;
import com.TalviMex.android.BetterThink.util2.SheetCallback;
import com.TalviMex.android.BetterThink.mainclasses.WebLinkNew;
import com.TalviMex.android.BetterThink.model.Subject;
import com.TalviMex.android.BetterThink.model.TestHistoryItem;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.test_platform.DiagnosticResultSheet;
import com.TalviMex.android.BetterThink.test_platform.ScoreCard;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment implements ApiCallback, HistoryAdapter.OnItemClickListener, SheetCallback, View.OnClickListener {

    RecyclerView historyRecycler;
    HistoryAdapter historyAdapter;
    TextView emptyView;
    LinearLayoutManager layoutManager;
    List<TestHistoryItem> historyList = new ArrayList<>();
    /**
     * Snapshot of the layout manager's positions, refreshed on every downward scroll and read only
     * by the scroll listener.
     */
    int firstVisibleItem = 0, totalItemCount = 0, visibleCount = 0;
    /**
     * Static, so the 1-based page number is shared by every instance of this fragment for the life
     * of the process; loadHistory resets it to 1 for a fresh load and onResult overwrites it with
     * the server's current_page.
     */
    public static int currentPage = 0;
    /**
     * Starts at 1 until the first successful reply sets it from total_pages; the scroll listener
     * asks for no page beyond it.
     */
    int totalPages = 1;
    /**
     * True means the scroll listener may request another page; it is cleared just before a request
     * and set back in onResult or in the offline branch of loadHistory.
     */
    boolean loading = true;
    /**
     * Kept in a field so onResult can attach the parameters of the last request to an error report
     * when parsing fails.
     */
    FormBody.Builder requestParams;
    /**
     * Makes onResume show its offline notice at most once per fragment instance; it is cleared the
     * first time the notice is shown.
     */
    boolean networkChecked = true;
    TextView errorMessage;
    ImageView noNetworkIcon;
    FloatingActionMenu fabMenu;
    Context context;
    private List<Subject> subjects = new ArrayList<>();
    View dullShadow;
    /**
     * Lowercased label of the last tapped subject button, sent as filter_tag with every history
     * request.
     */
    String selectedSubject = "";

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls (positive dy) can trigger a page load.
            if (dy > 0) {
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                visibleCount = layoutManager.getChildCount();
                if (loading) {
                    // End of list reached when first visible position plus visible child count
                    // covers the item count, e.g. first visible 15, 5 children shown, 20 items: 15
                    // + 5 = 20 >= 20, so the next page is requested.
                    if ((firstVisibleItem + visibleCount) >= totalItemCount) {
                        // Cleared before the request so further scroll events while it is in
                        // flight do not request the same page again.
                        loading = false;
                        // With totalPages 3, scrolling fetches pages 2 and 3 and then stops
                        // asking.
                        if (currentPage != totalPages) {
                            // Incremented before the call because the request sends currentPage;
                            // the offline branch of loadHistory and a failed reply in onResult
                            // step it back.
                            currentPage += 1;
                            loadHistory(getActivity(), currentPage, true);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        BetterThink.getInstance().logItemEvent("History Fragment");
        // Checked only while the view exists and the notice has not yet been shown for this
        // instance.
        if (!CommonUtil.isNetworkAvailable(context) && networkChecked && getView() != null) {
            networkChecked = false;
            // With rows already on screen a toast is enough; with an empty list the full-screen
            // no-network icon is shown instead, unless the fragment is detached.
            if (historyList.size() > 0) {
                CommonUtil.showShortToast(context, getString(R.string.no_network));
            } else if (getActivity() == null)
                return;
            else noNetworkIcon.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // The adapter receives this same list object, so rows added to historyList show up after
        // notifyDataSetChanged without handing the adapter a new list.
        historyList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity());
        historyRecycler = (RecyclerView) view.findViewById(R.id.HistoryFragmentRecycler);
        historyAdapter = new HistoryAdapter(getActivity(), historyList);
        // The listener reads layoutManager, which must be assigned before any scroll event
        // arrives.
        historyRecycler.addOnScrollListener(scrollListener);
        historyRecycler.setAdapter(historyAdapter);
        historyRecycler.setLayoutManager(layoutManager);
        historyAdapter.setOnItemClickListener(this);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        errorMessage = (TextView) view.findViewById(R.id.error_message);
        errorMessage.setOnClickListener(this);
        noNetworkIcon = (ImageView) view.findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);
        fabMenu = (FloatingActionMenu) view.findViewById(R.id.menu);
        dullShadow = view.findViewById(R.id.dull_shadow);
        // Tapping the dim overlay closes the menu without animation; the menu's toggle listener in
        // addSubjectButtons then hides the overlay again.
        dullShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabMenu.close(false);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for network checks, toasts and Glide loads made from callbacks and click handlers.
        this.context = context;
    }

    /**
     * Starts a history request. With isScroll false it is a fresh load: page reset to 1, list
     * emptied, recycler hidden until the first page arrives; with isScroll true it asks for the
     * page already stored in currentPage so that page's rows are appended. The result arrives
     * later in onResult under request code 2.
     */
    public void loadHistory(final Context context, int page, boolean isScroll) {
        try {
            if (!isScroll) {
                currentPage = 1;
                if (historyRecycler != null)
                    historyRecycler.setVisibility(View.GONE);
                historyList.clear();
            }
            // Hides any server error text left from an earlier reply before the new request.
            errorMessage.setVisibility(View.GONE);
            if (NetworkChecker.getInstance(context).isOnline()) {
                requestParams = new FormBody.Builder();
                // Form fields sent: page number from currentPage, user id from preferences, type 2
                // and the subject filter.
                requestParams.add("current_page", "" + currentPage);
                requestParams.add("user_id", PreferenceHelper.getString(context, "beta_id"));
                requestParams.add("type", String.valueOf(2));
                requestParams.add("filter_tag", selectedSubject);
                ApiTask historyTask = BetterThink.getInstance().createApiTask();
                // Request code 2 selects the history-parsing branch of onResult when the reply
                // arrives.
                historyTask.configure(context, "https://cms.example/apps/quiz_app/quiz_app_20.php/combine_data", requestParams, 2, this);
                historyTask.execute();
                // The first page passes the task to the "Please wait..." dialog and clears the
                // list again; later pages show a "Loading" dialog with no task.
                if (currentPage == 1) {
                    CommonUtil.showLoading(context, historyTask, "Please wait...", false, false);
                    historyList.clear();
                } else
                    CommonUtil.showLoading(context, null, "Loading", false, false);
                noNetworkIcon.setVisibility(View.GONE);

            } else {
                // Offline: loading is re-enabled so a later scroll can retry, and a scroll's page
                // increment is undone so the same page is asked for next time.
                loading = true;
                if (isScroll)
                    currentPage -= 1;
                // With rows on screen only a toast is shown; otherwise the list and empty view are
                // hidden and the no-network icon appears, which retries through onClick when
                // tapped.
                if (historyList.size() > 0) {
                    CommonUtil.showShortToast(context, getString(R.string.no_network));
                } else {
                    historyRecycler.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    CommonUtil.dismissDialogs();
                    noNetworkIcon.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the screen stays as it was at the point
            // of failure.
            e.printStackTrace();
        }
    }

    /**
     * position indexes historyList, the list the adapter displays. Status 2 opens
     * DiagnosticResultSheet; otherwise a test type of "challenge" (any case) opens WebLinkNew with
     * the link, header flag and test name, and every other row opens ScoreCard with the same
     * extras the diagnostic sheet gets.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent;
        if (historyList.get(position).getStatus() == 2) {
            intent = new Intent(getActivity(), DiagnosticResultSheet.class);
            intent.putExtra("test_name", historyList.get(position).getTestName());
            intent.putExtra("test_id", historyList.get(position).getTestId());
            intent.putExtra("ttaken_id", historyList.get(position).getTtakenId());
            intent.putExtra("isMock", historyList.get(position).getIsMock());
            intent.putExtra("main_cat_name", historyList.get(position).getMainCatName());
            intent.putExtra("handle", historyList.get(position).getHandle());
            intent.putExtra("main_cat_id", historyList.get(position).getMainCatId());
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "HistoryFragment", "LINK=" + historyList.get(position).getLink());
            intent.putExtra("link", historyList.get(position).getLink());
            // CLEAR_TOP: if that activity is already in the task, the activities above it are
            // finished and it is brought to the front.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            if (historyList.get(position).getTestType().equalsIgnoreCase("challenge")) {
                intent = new Intent(context, WebLinkNew.class)
                        .putExtra("link", historyList.get(position).getLink())
                        .putExtra("is_header", historyList.get(position).getIsHeader())
                        .putExtra("header_txt", historyList.get(position).getTestName());

            } else {
                intent = new Intent(getActivity(), ScoreCard.class);
                intent.putExtra("test_name", historyList.get(position).getTestName());
                intent.putExtra("test_id", historyList.get(position).getTestId());
                intent.putExtra("ttaken_id", historyList.get(position).getTtakenId());
                intent.putExtra("isMock", historyList.get(position).getIsMock());
                intent.putExtra("main_cat_name", historyList.get(position).getMainCatName());
                intent.putExtra("handle", historyList.get(position).getHandle());
                intent.putExtra("main_cat_id", historyList.get(position).getMainCatId());
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "HistoryFragment", "LINK=" + historyList.get(position).getLink());
                intent.putExtra("link", historyList.get(position).getLink());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }
        // Exactly one of the three branches has assigned intent, so it is always set here.
        startActivity(intent);
    }

    @Override
    public void onResult(String response, int requestCode, boolean requestSucceeded) {
        // The reply can arrive after the fragment has left its activity; these checks return
        // before any view is touched, and loading dialogs are dismissed first whenever the
        // activity still exists.
        if (getActivity() == null) return;
        CommonUtil.dismissDialogs();
        if (!isAdded())
            return;
        JSONObject object;
        switch (requestCode) {
            case 2:
                // Set on every history reply so scrolling may request again, whatever the outcome
                // below.
                loading = true;
                // a page the scroll asked for and did not get is asked for again on the next scroll
                if (currentPage > 1 && !CommonUtil.isSuccessResponse(response))
                    currentPage -= 1;
                // Treated as an offline failure only when the request failed and the device
                // reports no network; other failures fall through to the response checks.
                if (!requestSucceeded && !CommonUtil.isNetworkAvailable(context)) {
                    if (historyList.size() > 0) {
                        CommonUtil.showShortToast(context, getString(R.string.no_network));
                    } else {
                        emptyView.setVisibility(View.GONE);
                        CommonUtil.dismissDialogs();
                        noNetworkIcon.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // Empty body: a snackbar over the list if rows exist, otherwise the message
                // replaces the list in the empty view.
                if (response.isEmpty()) {
                    if (historyList.size() > 0) {
                        if (historyRecycler == null) return;
                        Snackbar.make(historyRecycler, "Something went wrong", Snackbar.LENGTH_SHORT)
                                .show();
                    } else {
                        emptyView.setText("Something went wrong");
                        emptyView.setVisibility(View.VISIBLE);
                        historyRecycler.setVisibility(View.GONE);
                    }
                    CommonUtil.dismissDialogs();
                } else if (CommonUtil.isSuccessResponse(response)) {
                    emptyView.setVisibility(View.GONE);
                    if (2 == requestCode) {
                        TestHistoryItem historyItem;
                        // Page 1 replaces the list and reveals the recycler hidden by loadHistory;
                        // later pages append to what is already shown.
                        if (currentPage == 1) {
                            historyRecycler.setVisibility(View.VISIBLE);
                            historyList.clear();
                        } else {
                            CommonUtil.dismissDialogs();
                        }
                        try {
                            object = new JSONObject(response);
                            // The server's values overwrite the local ones, e.g. a reply with
                            // current_page 2 and total_pages 5 lets scrolling go on to request
                            // pages 3, 4 and 5.
                            totalPages = object.getInt("total_pages");
                            currentPage = object.getInt("current_page");
                            JSONArray historyArray = object.getJSONArray("test_history");
                            for (int i = 0; i < historyArray.length(); i++) {
                                object = historyArray.getJSONObject(i);
                                historyItem = new TestHistoryItem();
                                // Each field is set only when its key is present, so absent keys
                                // leave the TestHistoryItem's own defaults.
                                if (object.has("test_name")) {
                                    historyItem.setTestName(object.getString("test_name"));
                                }
                                if (object.has("max_score")) {
                                    historyItem.setMaxScore(object.getString("max_score"));
                                }
                                if (object.has("testid")) {
                                    historyItem.setTestId(object.getString("testid"));
                                }
                                if (object.has("total_time")) {
                                    historyItem.setTotalTime(object.getString("total_time"));
                                }
                                if (object.has("score")) {
                                    historyItem.setScore(object.getString("score"));
                                }
                                if (object.has("tot_correct")) {
                                    historyItem.setTotCorrect(object.getString("tot_correct"));
                                }
                                if (object.has("tot_ques")) {
                                    historyItem.setTotQues(object.getString("tot_ques"));
                                }
                                if (object.has("tot_attempt")) {
                                    historyItem.setTotAttempt(object.getString("tot_attempt"));
                                }
                                if (object.has("ttakenid")) {
                                    historyItem.setTtakenId(object.getString("ttakenid"));
                                }
                                if (object.has("added_date")) {
                                    historyItem.setAddedDate(object.getString("added_date"));
                                }
                                if (object.has("status")) {
                                    historyItem.setStatus(object.getInt("status"));
                                }
                                if (object.has("handle")) {
                                    historyItem.setHandle(object.getInt("handle"));
                                }
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "HistoryFragment", "link=" + (object.has("link") ? object.getString("link") : "no link param"));

                                if (object.has("is_header")) {
                                    historyItem.setIsHeader(object.getInt("is_header"));
                                }
                                // Both analysis_link and link set the same property; link is
                                // applied later, so when both keys are present the row keeps the
                                // link value.
                                if (object.has("analysis_link")) {
                                    historyItem.setLink(object.getString("analysis_link"));
                                }
                                if (object.has("category_id")) {
                                    historyItem.setCategoryId(object.getString("category_id"));
                                }
                                if (object.has("cat_name")) {
                                    historyItem.setCatName(object.getString("cat_name"));
                                }
                                if (object.has("test_type")) {
                                    historyItem.setTestType(object.getString("test_type"));
                                    Log.e("TYPE", "getWebResponse: TYPE" + historyItem.getTestType());
                                }
                                if (object.has("link")) {
                                    historyItem.setLink(object.getString("link"));
                                }
                                historyList.add(historyItem);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtil.sendErrorReport(getActivity(), requestCode, requestParams, response, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs even after a parse failure, so any rows parsed from a partial page
                        // are still displayed.
                        historyAdapter.notifyDataSetChanged();
                        loading = true;
                    }
                } else {
                    // Unsuccessful reply: with success 0 and error 1 the server message replaces
                    // the list as tappable error text that retries; any other error becomes a
                    // snackbar when rows exist or empty-view text when none do.
                    try {
                        object = new JSONObject(response);
                        if (object.getInt("success") == 0) {
                            if (object.has("error") && object.getInt("error") == 1) {
                                errorMessage.setVisibility(View.VISIBLE);
                                errorMessage.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
                                emptyView.setVisibility(View.GONE);
                                historyRecycler.setVisibility(View.GONE);
                            } else {
                                if (historyList.size() > 0) {
                                    Snackbar.make(historyRecycler, CommonUtil.getErrorMessage(response), Snackbar.LENGTH_SHORT)
                                            .show();
                                    return;
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyView.setText(Html.fromHtml(CommonUtil.getErrorMessage(response)));
                                    historyRecycler.setVisibility(View.GONE);
                                }
                            }
                            CommonUtil.dismissDialogs();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.sendErrorReport(getActivity(), requestCode, requestParams, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 201:
                // Request code 201 carries the subject list for the filter menu; an empty reply is
                // ignored.
                if (response.toString().isEmpty()) return;
                String strSubjects = response.toString();
                try {
                    object = new JSONObject(strSubjects);
                    int success = object.getInt("success");
                    JSONObject objSubject;
                    Subject subject;
                    // On success 1 the subject list is replaced and a menu button is added for
                    // each subject in it.
                    if (success == 1) {
                        subjects.clear();
                        JSONArray detailsArray = object.getJSONArray("details");
                        for (int i = 0; i < detailsArray.length(); i++) {
                            objSubject = detailsArray.getJSONObject(i);
                            subject = new Subject();
                            if (objSubject.has("subject_id")) {
                                subject.setSubjectId(objSubject.getString("subject_id"));
                            }
                            if (objSubject.has("subject_name")) {
                                subject.setSubjectName(objSubject.getString("subject_name"));
                            }
                            if (objSubject.has("subject_icon")) {
                                subject.setSubjectIcon(objSubject.getString("subject_icon"));
                            }
                            subjects.add(subject);
                        }
                        addSubjectButtons();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.sendErrorReport(getActivity(), requestCode, requestParams, response, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Exception", "" + e.toString());
                }
                break;
        }
    }

    /**
     * Adds one floating menu button per subject in subjects. Each icon is loaded asynchronously at
     * 30 by 30 and applied when ready; tapping a button stores its lowercased label as the filter,
     * closes the menu and starts a fresh load, which resets currentPage to 1.
     */
    private void addSubjectButtons() {
        for (Subject subject : subjects) {
            // Final so the Glide target and click listener, which run later, can reach this
            // particular button.
            final FloatingActionButton button = new FloatingActionButton(getActivity());
            button.setButtonSize(1);
            button.setLabelText(subject.getSubjectName());
            DrawableRequestBuilder<String> request = Glide.with(context).load(subject.getSubjectIcon());
            request.override(30, 30);
            request.into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    button.setImageDrawable(resource);
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label is lowercased before use, e.g. a button labelled "Physics" sends
                    // filter_tag "physics".
                    selectedSubject = button.getLabelText().toLowerCase();
                    fabMenu.close(false);
                    loadHistory(getActivity(), 0, false);
                }
            });
            fabMenu.addMenuButton(button);
            fabMenu.setIconAnimated(false);
            // Set inside the loop, so it is reassigned once per subject with the same behaviour:
            // the dim overlay is visible only while the menu is open.
            fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened) {
                    if (opened)
                        dullShadow.setVisibility(View.VISIBLE);
                    else dullShadow.setVisibility(View.GONE);
                }
            });
        }
    }


    @Override
    public void onClick(View view) {
        // The no-network icon and the error text both act as retry buttons that start a fresh load
        // from page 1.
        if (view.getId() == noNetworkIcon.getId() || view.getId() == errorMessage.getId()) {
            currentPage = 1;
            loadHistory(getActivity(), currentPage, false);
        }
    }
}
