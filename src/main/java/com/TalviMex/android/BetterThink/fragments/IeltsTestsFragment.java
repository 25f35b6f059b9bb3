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

import f.q;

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

    q.a_2 requestParams;

    int testType = 1;
    int currentPage = 0;
    int totalPages = 3;

    int firstVisibleItem = 0;
    int totalItemCount = 0;
    int visibleItemCount = 0;

    boolean canLoadMore = true;


    @Override
    public void Y() {
        super.Y();
        BetterThink.getInstance().logItemEvent("IELTS Test section");
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ielts_tests, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        noNetworkView = (ImageView) rootView.findViewById(R.id.no_network);
        noNetworkView.setOnClickListener(this);

        noItemView = (TextView) rootView.findViewById(R.id.no_item);
        errorView = (TextView) rootView.findViewById(R.id.error_message);
        errorView.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(h());
        tests = new ArrayList<>();
        adapter = new WritingTestAdapter(h(), tests);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.a(scrollListener);

        loadTests("load");
        return rootView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState){
        super.a(view, savedInstanceState);
    }

    // Loads the next page once the list is scrolled down to its end
    RecyclerView.t scrollListener = new RecyclerView.t() {
        @Override
        public void a(RecyclerView recyclerView, int dx, int dy) {
            if(dy > 0){
                firstVisibleItem = layoutManager.e();
                totalItemCount = layoutManager.j();
                visibleItemCount = layoutManager.G();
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
    public void onResult(String result, int requestCode, boolean status) {
        CommonUtil.dismissDialogs();
        if(requestCode == 131){
            if((! status) && (! CommonUtil.isNetworkAvailable(h()))){
               if(tests.size() > 0){
                   CommonUtil.showSnackbar(recyclerView, c(R.string.no_network));
               }else{
                   recyclerView.setVisibility(View.GONE);
                   noNetworkView.setVisibility(View.VISIBLE);
               }
            }else{
                if(! TextUtils.isEmpty(result)){
                    if (CommonUtil.isSuccessResponse(result)) {
                        try {

                            JSONObject object = new JSONObject(result);
                            currentPage = object.getInt("current_page");
                            totalPages = object.getInt("total_pages");
                            JSONArray array = object.getJSONArray("details");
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

                            if(currentPage == 1){
                                adapter.setOnItemClickListener(this);
                            }
                            adapter.d();
                            canLoadMore = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtil.sendErrorReport(h(),requestCode,requestParams,result,e);
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Exception",e.toString()+" ");

                            Toast.makeText(h(),""+e.toString(),1);


                        }
                    } else{
                        try {
                            JSONObject object = new JSONObject(result);
                            if(object.getInt("success") == 0){
                                if(object.has("error") && object.getInt("error") == 1){
                                        recyclerView.setVisibility(View.GONE);
                                        noItemView.setVisibility(View.GONE);
                                        errorView.setVisibility(View.VISIBLE);
                                        errorView.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
                                }else{
                                    if(tests.size() > 0){
                                        CommonUtil.showSnackbar(recyclerView, c(R.string.no_network));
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
                            CommonUtil.sendErrorReport(h(),requestCode,requestParams,result,e);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        Toast.makeText(h(), CommonUtil.getErrorMessage(result),Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }

    }

    @Override
    public void onItemClick(View v, int position) {
        Intent intent = new Intent(h(),TestPhases.class);
        intent.putExtra("data",tests.get(position));
        a(intent);
        h().finish();
    }


    public void loadTests(String action){
        errorView.setVisibility(View.GONE);
        if(NetworkChecker.getInstance(h()).isOnline()){
            url = "https://cms.examportal.example/apps/prep_app/prep_app_20.php/ielts_test_tab_details";
            q.a_2 requestParams = new q.a_2();
            requestParams.a("user_id", PreferenceHelper.getString(h(),"beta_id"));
            requestParams.a("type",""+testType);
            requestParams.a("cms_id", PreferenceHelper.getString(h(),"user_id"));
            requestParams.a("current_page",""+(++currentPage));
            this.requestParams = requestParams;
            ApiTask task = BetterThink.getInstance().createApiTask();
            task.configure(h(), url, requestParams, 131, this);
            CommonUtil.showLoading(h(),task,"Please wait...",false, false);
            recyclerView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            task.execute();
        }else{
            if(tests.size() > 0){
                CommonUtil.showSnackbar(recyclerView, c(R.string.no_network));
            }else{
                recyclerView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == noNetworkView.getId() || v.getId() == errorView.getId()){
            loadTests("load");
        }
    }
}
