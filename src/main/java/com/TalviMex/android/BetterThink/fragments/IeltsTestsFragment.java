/*
 * Shows a paged list of IELTS tests and fetches one more page each time the list is scrolled to
 * its end. loadTests posts the user ids, testType and currentPage + 1 under request code 131 while
 * a loading dialog is shown. onResult appends the parsed PhaseData entries to tests, updates
 * currentPage and totalPages, and refreshes the WritingTestAdapter. The canLoadMore flag is
 * cleared when the scroll listener starts a load and is set again when a reply arrives or the
 * offline branch runs, so further scrolling cannot start a second request meanwhile. Tapping a
 * test opens TestPhases with its PhaseData and finishes the host activity.
 */
package com.TalviMex.android.BetterThink.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.WritingTestAdapter;
import com.TalviMex.android.BetterThink.mainclasses.TestPhases;
import com.TalviMex.android.BetterThink.model.PhaseData;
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

public class IeltsTestsFragment extends Fragment implements View.OnClickListener, ApiCallback, WritingTestAdapter.OnItemClickListener {

    RecyclerView recyclerView;
    ImageView noNetworkView;
    TextView noItemView;
    TextView errorView;


    WritingTestAdapter adapter;
    LinearLayoutManager layoutManager;
    List<PhaseData> tests;

    String url;

    FormBody.Builder requestParams;

    /**
     * Sent as the "type" form field on every request.
     */
    int testType = 1;
    int currentPage = 0;
    /**
     * Placeholder until the first reply replaces it with the server's page count.
     */
    int totalPages = 3;

    int firstVisibleItem = 0;
    int totalItemCount = 0;
    int visibleItemCount = 0;

    /**
     * False while a scroll-triggered load is pending; reset in onResult and in the offline branch
     * of loadTests.
     */
    boolean canLoadMore = true;


    @Override
    public void onResume() {
        super.onResume();
        BetterThink.getInstance().logItemEvent("IELTS Test section");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ielts_tests, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        noNetworkView = (ImageView) rootView.findViewById(R.id.no_network);
        noNetworkView.setOnClickListener(this);

        noItemView = (TextView) rootView.findViewById(R.id.no_item);
        errorView = (TextView) rootView.findViewById(R.id.error_message);
        errorView.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getActivity());
        tests = new ArrayList<>();
        adapter = new WritingTestAdapter(getActivity(), tests);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Must be added after the layout manager is assigned, because the listener reads positions
        // from layoutManager.
        recyclerView.addOnScrollListener(scrollListener);

        loadTests("load");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
    }

    // Loads the next page once the list is scrolled down to its end
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls are checked. With the first visible item at 15, 5 visible
            // children and 20 items, 15 + 5 >= 20 triggers a load. The flag is cleared before the
            // page check, so once currentPage equals totalPages it stays false and further scrolls
            // do nothing.
            if(dy > 0){
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.getChildCount();
                if(canLoadMore){
                    if(firstVisibleItem + visibleItemCount >= totalItemCount){
                        canLoadMore = false;
                        if(currentPage != totalPages){
                            loadTests("load");
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onResult(String result, int requestCode, boolean success) {
        CommonUtil.dismissDialogs();
        if(requestCode == 131){
            // Reset first so a later scroll can retry whichever branch below runs.
            canLoadMore = true;
            if((! success) && (! CommonUtil.isNetworkAvailable(getActivity()))){
               // With items already on screen, the list stays visible and only a snackbar reports
               // the lost connection.
               if(tests.size() > 0){
                   CommonUtil.showSnackbar(recyclerView, getString(R.string.no_network));
               }else{
                   recyclerView.setVisibility(View.GONE);
                   noNetworkView.setVisibility(View.VISIBLE);
               }
            }else{
                // An empty reply changes nothing on screen; only canLoadMore has been reset.
                if(! TextUtils.isEmpty(result)){
                    if (CommonUtil.isSuccessResponse(result)) {
                        try {

                            JSONObject object = new JSONObject(result);
                            // These two values drive the scroll check: with current_page 2 and
                            // total_pages 3 the next scroll requests page 3, after which
                            // currentPage equals totalPages and loading stops.
                            currentPage = object.getInt("current_page");
                            totalPages = object.getInt("total_pages");
                            JSONArray array = object.getJSONArray("details");
                            // Every field is read as a string, and keys absent from an entry leave
                            // that setter uncalled.
                            for(int i = 0; i < array.length(); i++){
                                JSONObject obj = array.getJSONObject(i);
                                PhaseData data = new PhaseData();
                                if(obj.has("test_id")){
                                    data.setTestId(obj.getString("test_id"));
                                }

                                if(obj.has("test_name")){
                                    data.setTestName(obj.getString("test_name"));
                                }

                                if(obj.has("product_id")){
                                    data.setProductId(obj.getString("product_id"));
                                }

                                if(obj.has("ttaken_id")){
                                    data.setTtakenId(obj.getString("ttaken_id"));
                                }

                                if(obj.has("test_code")){
                                    data.setTestCode(obj.getString("test_code"));
                                }

                                if(obj.has("test_status")){
                                    data.setTestStatus(obj.getString("test_status"));
                                }

                                if(obj.has("Schedule_day")){
                                    data.setScheduleDay(obj.getString("Schedule_day"));
                                }

                                if(obj.has("Schedule_month")){
                                    data.setScheduleMonth(obj.getString("Schedule_month"));
                                }

                                tests.add(data);
                            }

                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Size", "" + tests.size() + " ");

                            // The click listener is attached only when the reply is for page 1.
                            if(currentPage == 1){
                                adapter.setOnItemClickListener(this);
                            }
                            adapter.notifyDataSetChanged();
                            canLoadMore = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtil.sendErrorReport(getActivity(),requestCode,requestParams,result,e);
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Exception",e.toString()+" ");

                            Toast.makeText(getActivity(),""+e.toString(),Toast.LENGTH_LONG).show();


                        }
                    } else{
                        try {
                            JSONObject object = new JSONObject(result);
                            // error 1 replaces the list with the HTML error view; other error
                            // values show a snackbar when tests already exist, or the no-item view
                            // when the list is empty.
                            if(object.getInt("success") == 0){
                                if(object.has("error") && object.getInt("error") == 1){
                                        recyclerView.setVisibility(View.GONE);
                                        noItemView.setVisibility(View.GONE);
                                        errorView.setVisibility(View.VISIBLE);
                                        errorView.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
                                }else{
                                    if(tests.size() > 0){
                                        CommonUtil.showSnackbar(recyclerView, CommonUtil.getErrorMessage(result));
                                    }else{
                                        recyclerView.setVisibility(View.GONE);
                                        noItemView.setVisibility(View.VISIBLE);
                                        errorView.setVisibility(View.GONE);
                                        noItemView.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtil.sendErrorReport(getActivity(),requestCode,requestParams,result,e);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Runs for every non-success reply, including a failed parse or a success
                        // value other than 0.
                        Toast.makeText(getActivity(), CommonUtil.getErrorMessage(result),Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }

    }

    @Override
    public void onItemClick(View v, int position) {
        Intent intent = new Intent(getActivity(),TestPhases.class);
        // putExtra accepts the object only as Serializable or Parcelable, so PhaseData must be one
        // of them.
        intent.putExtra("data",tests.get(position));
        startActivity(intent);
        // The host activity is finished, so going back from TestPhases does not return to this
        // list.
        getActivity().finish();
    }


    /**
     * The action argument is not read. The loading dialog is bound to the task and is dismissed by
     * CommonUtil.dismissDialogs in onResult. When offline, canLoadMore is reset so a later scroll
     * can try again.
     */
    public void loadTests(String action){
        errorView.setVisibility(View.GONE);
        if(NetworkChecker.getInstance(getActivity()).isOnline()){
            url = "https://cms.examportal.example/apps/prep_app/prep_app_20.php/ielts_test_tab_details";
            FormBody.Builder requestParams = new FormBody.Builder();
            requestParams.add("user_id", PreferenceHelper.getString(getActivity(),"beta_id"));
            requestParams.add("type",""+testType);
            requestParams.add("cms_id", PreferenceHelper.getString(getActivity(),"user_id"));
            // currentPage + 1 requests the page after the last one the server reported, so the
            // first call asks for page 1.
            requestParams.add("current_page",""+(currentPage + 1));
            this.requestParams = requestParams;
            ApiTask task = BetterThink.getInstance().createApiTask();
            task.configure(getActivity(), url, requestParams, 131, this);
            CommonUtil.showLoading(getActivity(),task,"Please wait...",false, false);
            recyclerView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            task.execute();
        }else{
            canLoadMore = true;
            if(tests.size() > 0){
                CommonUtil.showSnackbar(recyclerView, getString(R.string.no_network));
            }else{
                recyclerView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both retry views call loadTests directly, bypassing the canLoadMore flag.
        if(v.getId() == noNetworkView.getId() || v.getId() == errorView.getId()){
            loadTests("load");
        }
    }
}
