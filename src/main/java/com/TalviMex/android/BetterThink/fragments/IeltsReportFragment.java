/*
 * Shows a list of IELTS test report entries fetched from the server in a single request.
 * onCreateView wires the list, adapter and empty-state views, then calls loadReport, which posts
 * the user ids, type 3 and the next page number through an ApiTask tagged with request code 131.
 * onResult turns each "details" entry into a ReportItem and appends it to reportItems, the list
 * the adapter displays; on failure it switches to the no-network, no-item or error view instead.
 * Tapping a row opens WebLink with that item's data, and tapping the no-network image or the error
 * text reruns loadReport.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.IeltsReportAdapter;
import com.TalviMex.android.BetterThink.mainclasses.WebLink;
import com.TalviMex.android.BetterThink.model.ReportItem;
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

public class IeltsReportFragment extends Fragment implements ApiCallback, IeltsReportAdapter.OnItemClickListener, View.OnClickListener {



    LinearLayoutManager layoutManager;

    RecyclerView recyclerView;

    String url;

    /**
     * Kept so onResult can attach the exact form that produced an unparsable reply to the error
     * report.
     */
    FormBody.Builder requestParams;
    IeltsReportAdapter adapter;

    /**
     * Shared with the adapter, which was built with this same instance; onResult only appends to
     * it and never clears it.
     */
    List<ReportItem> reportItems;

    /**
     * Last page number reported by the server, starting at 0 so the first request asks for page 1.
     */
    int currentPage = 0;

    TextView noItemView;
    ImageView noNetworkView;
    TextView errorView;
    String debugLink = "";


    /**
     * Only the action "load" does anything; any other string is ignored. The error view is hidden
     * first so a retry starts from a clean screen. When online the form sends type "3", the
     * "beta_id" preference as user_id, the "user_id" preference as cms_id, and currentPage + 1 as
     * current_page (for example currentPage 0 sends "1"). When offline the list is replaced by the
     * no-network image, whose click brings the user back here.
     */
    private void loadReport(String action){
        if(action.equalsIgnoreCase("load")){
            errorView.setVisibility(View.GONE);
            if(NetworkChecker.getInstance(getActivity()).isOnline()){
                url = "https://cms.examportal.example/apps/prep_app/prep_app_20.php/ielts_test_tab_details";
                FormBody.Builder requestParams = new FormBody.Builder();
                requestParams.add("user_id", PreferenceHelper.getString(getActivity(), "beta_id"));
                requestParams.add("type", "3");
                requestParams.add("cms_id", PreferenceHelper.getString(getActivity(), "user_id"));
                requestParams.add("current_page",""+(currentPage + 1));
                // The local builder shadows the field, so it is copied into the field for later
                // use by the error report.
                this.requestParams = requestParams;
                ApiTask task = BetterThink.getInstance().createApiTask();
                // Request code 131 is the value onResult checks before handling the reply.
                task.configure(getActivity(), url, requestParams, 131, this);
                noNetworkView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                task.execute();
            }else{
                noNetworkView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on first creation, so each return to the fragment logs
        // the event again.
        BetterThink.getInstance().logItemEvent("IELTS report section");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ielts_test_report, container, false);
        recyclerView = rootView.findViewById(R.id.recycler);

        // The list must exist before the adapter is built, because adapter and onResult work on
        // this one instance.
        reportItems = new ArrayList<>();
        noNetworkView = (ImageView) rootView.findViewById(R.id.no_network);
        noNetworkView.setOnClickListener(this);

        adapter = new IeltsReportAdapter(getActivity(), reportItems);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);



        errorView = (TextView) rootView.findViewById(R.id.error_message);
        errorView.setOnClickListener(this);
        noItemView = (TextView) rootView.findViewById(R.id.no_item);

        // Called only after every view lookup, because loadReport and onResult use errorView,
        // noNetworkView and recyclerView and would fail on null fields.
        loadReport("load");
        return rootView;
    }

    @Override
    public void onResult(String result, int requestCode, boolean success) {
        // No loading dialog is shown by this fragment, but any open dialog is dismissed before the
        // reply is handled.
        CommonUtil.dismissDialogs();
        if(requestCode == 131){
            // The no-network view is shown only when the request failed and the device is also
            // offline; a failure while online falls through and the result is examined like any
            // other reply.
            if((! success) && (! CommonUtil.isNetworkAvailable(getActivity()))){
                noNetworkView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }else{
                if(! TextUtils.isEmpty(result)){
                    if(CommonUtil.isSuccessResponse(result)){
                        try{
                            JSONObject object = new JSONObject(result);
                            // The value of total_pages is discarded, but reading it still throws
                            // if the key is missing, which aborts parsing of the whole page.
                            currentPage = object.getInt("current_page");
                            object.getInt("total_pages");
                            JSONArray array = object.getJSONArray("details");
                            // test_id, lot_id, product_id and test_code are read as ints and
                            // stored as strings, so a non-numeric value throws; for example a
                            // test_id of 42 becomes "42". Keys absent from an entry leave that
                            // setter uncalled.
                            for(int i = 0; i < array.length(); i++){
                                JSONObject obj = array.getJSONObject(i);
                                ReportItem item = new ReportItem();

                                if(obj.has("test_id")){
                                    item.setTestId(""+obj.getInt("test_id"));
                                }

                                if(obj.has("test_name")){
                                    item.setTestName(obj.getString("test_name"));
                                }

                                if(obj.has("test_lock")){
                                    item.setTestLock(obj.getString("test_lock"));
                                }

                                if(obj.has("lot_id")){
                                    item.setLotId("" + obj.getInt("lot_id"));
                                }

                                if(obj.has("upload_status")){
                                    item.setUploadStatus(obj.getString("upload_status"));
                                }

                                if(obj.has("ttaken_id")){
                                    item.setTtakenId(obj.getString("ttaken_id"));
                                }

                                if(obj.has("product_id")){
                                    item.setProductId(""+obj.getInt("product_id"));
                                }

                                if(obj.has("test_status")){
                                    item.setTestStatus(obj.getString("test_status"));
                                }

                                if(obj.has("test_code")){
                                    item.setTestCode("" + obj.getInt("test_code"));
                                }

                                if(obj.has("score")){
                                    item.setScore(obj.getString("score"));
                                }

                                if(obj.has("max_score")){
                                    item.setMaxScore(obj.getString("max_score"));
                                }

                                if(obj.has("tot_ques")){
                                    item.setTotalQuestions(obj.getString("tot_ques"));
                                }

                                if(obj.has("total_time")){
                                    item.setTotalTime(obj.getString("total_time"));
                                }

                                if(obj.has("pdf_link")){
                                    item.setPdfLink(obj.getString("pdf_link"));
                                }

                                if(obj.has("sheet_html")){
                                    item.setSheetHtml(obj.getString("sheet_html"));
                                }

                                // When sheet_html is absent the item gets an empty string rather
                                // than keeping its unset value.
                                if(obj.has("sheet_html")){
                                    item.setSheetHtml(obj.getString("sheet_html"));
                                }else{
                                    item.setSheetHtml("");
                                }

                                if(obj.has("handle")){
                                    item.setHandle(obj.getInt("handle"));
                                }else{
                                    item.setHandle(0); // if value not defined then make it 0
                                }

                                // is_header is later passed to WebLink in onItemClick.
                                if(obj.has("is_header")){
                                    item.setIsHeader(obj.getInt("is_header"));
                                }else{
                                    item.setIsHeader(0); // if value not defined then make it 0
                                }



                                reportItems.add(item);
                            }
                        }catch(JSONException je){
                            je.printStackTrace();
                            CommonUtil.sendErrorReport(getContext(),requestCode,requestParams,result,je);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        // A non-success reply is parsed for its flags: error 1 shows the message
                        // as HTML in the clickable error view, any other error value shows it as
                        // plain text in the no-item view, and a success value other than 0 changes
                        // nothing.
                        try{
                            JSONObject object = new JSONObject(result);
                            if(object.getInt("success") == 0){
                                if(object.has("error") && object.getInt("error") == 1){
                                    recyclerView.setVisibility(View.GONE);
                                    noItemView.setVisibility(View.GONE);
                                    errorView.setVisibility(View.VISIBLE);
                                    errorView.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
                                }else{
                                    recyclerView.setVisibility(View.GONE);
                                    noItemView.setVisibility(View.VISIBLE);
                                    noItemView.setText(CommonUtil.getErrorMessage(result));
                                }
                            }
                        }catch(JSONException je){
                            je.printStackTrace();
                            CommonUtil.sendErrorReport(getContext(),requestCode,requestParams,result,je);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }


                }else{
                    // An empty reply shows the error view, with the message derived from that
                    // empty result.
                    recyclerView.setVisibility(View.GONE);
                    noItemView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
                }



            }
            // The adapter is refreshed and rows become clickable only once at least one item
            // exists; the listener is set again after every non-empty reply.
            if(! reportItems.isEmpty()){
                adapter.notifyDataSetChanged();
                adapter.setOnItemClickListener(this);
            }



        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // Opening a report needs the network, so offline taps only show a snackbar.
        if(! CommonUtil.isNetworkAvailable(getActivity())){
            CommonUtil.showSnackbar(recyclerView, getString(R.string.no_network));
        }else{

        Intent intent = new Intent(getContext(),WebLink.class);

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"WritingSheets","WebTestHtml link="+debugLink);
        // All extras come from the item at the tapped position in reportItems.
        intent.putExtra("link",reportItems.get(position).getLink());
        intent.putExtra("header_txt",reportItems.get(position).getHeaderText());
        intent.putExtra("ttaken_id",reportItems.get(position).getTtakenId());
        intent.putExtra("is_header",reportItems.get(position).getIsHeader());
        startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Both retry views rerun the same load; clicks on any other view are ignored.
        if(v.getId() == noNetworkView.getId() || v.getId() == errorView.getId()) {

            loadReport("load");
        }
    }
}
