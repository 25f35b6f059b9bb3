/*
 * Fetches the facilities of one centre and shows them in a three-column grid. onCreate reads the
 * "centre_id" intent extra and calls loadFacilities at once, which checks connectivity and posts
 * that id with request code 150. onResult passes a non-empty reply to handleFacilitiesResponse,
 * which fills the adapter's item list and attaches the adapter and grid layout manager. The
 * network panel's Try Again text runs loadFacilities again, and a receiver registered between
 * onResume and onPause swaps the content for the no-network panel when a connectivity broadcast
 * arrives.
 */
package com.TalviMex.android.BetterThink.nearest_center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.nearest_center.adapter.FacilitiesAdapter;
import com.TalviMex.android.BetterThink.nearest_center.model.FacilityItem;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearestCentreFacilities extends AppCompatActivity implements View.OnClickListener, ApiCallback{

    TextView enquiryText;
    ImageView closeIcon;
    View networkLayer;
    TextView noItemText;
    private String centreId = "";
    FacilitiesAdapter facilitiesAdapter;
    RecyclerView facilitiesRecyclerView;
    GridLayoutManager layoutManager;
    TextView messageText,titleText,tryAgainText;
    ImageView networkImage;
    RelativeLayout parentLayout;
    /**
     * Rebuilt by every loadFacilities call and kept so the parse-failure error report carries the
     * parameters of the request being parsed.
     */
    FormBody.Builder requestParams;
    /**
     * Passed to the adapter's constructor in onCreate; the response handler works through
     * facilitiesAdapter.items, not through this field.
     */
    List<FacilityItem> facilities = new ArrayList<>();

    /**
     * Behaves like the enquiry screen's receiver: it acts only while the activity is resumed,
     * closes dialogs, hides the content and shows the no-network panel with Try Again.
     */
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()
                    .equalsIgnoreCase("Please check your internet connection")) {

                CommonUtil.logMessage(CommonUtil.LogLevel.e,"here ","here ");
                CommonUtil.dismissDialogs();
                parentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                CommonUtil.logMessage(CommonUtil.LogLevel.e,"visible","= "+networkLayer.getVisibility());
                networkImage.setImageResource(R.drawable.nonetwork_img);
                titleText.setText("Oops!");
                messageText.setText("Please check your internet connection");
                tryAgainText.setText("Try Again");
            }
        }
    };

    private void handleFacilitiesResponse(int requestCode, String response){
        CommonUtil.logMessage(CommonUtil.LogLevel.e,"Exception at NotesFragment ","setResult");
        try{
            CommonUtil.logMessage(CommonUtil.LogLevel.e,"try ","setResult");
            JSONObject obj = new JSONObject(response);
            // A success of 0 means there is no list: the content is hidden and the server's
            // message goes into noItemText. Any other value, not only 1, is treated as a list
            // reply.
            if (obj.getInt("success") == 0 ) {
                parentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText(obj.getString("message"));
            }
            else {
                CommonUtil.logMessage(CommonUtil.LogLevel.e,"else ","setResult");
                // A missing "facilities" key, or a missing field in any element, throws
                // JSONException and jumps to the error panel below.
                JSONArray facilityArray = obj.getJSONArray("facilities");
                // Cleared first so a reload replaces the previous list instead of adding to it.
                facilitiesAdapter.items.clear();
                for(int i = 0; i < facilityArray.length(); i++){
                    JSONObject feedItem = facilityArray.getJSONObject(i);
                    FacilityItem item = new FacilityItem();
                    item.setName(feedItem.getString("name"));
                    item.setIconName(feedItem.getString("image"));
                    // The element's "id" is stored as the item's label and "image" as its icon
                    // name. All four values are read as strings, so "available" keeps whatever
                    // text the server sends.
                    item.setLabel(feedItem.getString("id"));
                    item.setAvailable(feedItem.getString("available"));
                    facilitiesAdapter.items.add(item);
                }
                try {
                    // The layout manager and adapter are attached on every successful reply. The
                    // grid was hidden by loadFacilities and is shown again only here.
                    facilitiesRecyclerView.setLayoutManager(layoutManager);
                    facilitiesRecyclerView.setAdapter(facilitiesAdapter);
                    facilitiesRecyclerView.setVisibility(View.VISIBLE);
                    noItemText.setVisibility(View.GONE);
                }catch(Exception e){
                    CommonUtil.logMessage(CommonUtil.LogLevel.e,"excep=",e.toString());
                    e.printStackTrace();
                }
            }
        }catch(JSONException e){
            // Invalid JSON or a missing key sends the request code, parameters and raw body to the
            // error report, then replaces the content with the Retry panel, whose tap reloads the
            // list.
            CommonUtil.sendErrorReport(NearestCentreFacilities.this,requestCode,requestParams,response,e);
            CommonUtil.logMessage(CommonUtil.LogLevel.e," Parseing ","exception "+e.toString());
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.something_wrong);
            tryAgainText.setText("Retry");
            messageText.setText("Please try again.");
            titleText.setText("Something went wrong");
            parentLayout.setVisibility(View.GONE);
        }
        catch(Exception e){
            // Other failures are only logged and leave the screen as onResult set it.
            CommonUtil.logMessage(CommonUtil.LogLevel.e," Parseing ","exception "+e.toString());
        }

    }

    @Override
    public void onResult(String response, int requestCode, boolean success) {
        switch (requestCode){
            case 150: //get Facilities response
                // An empty body shows the Retry panel and skips parsing. A non-empty body brings
                // back the content area and closes the loading dialog before parsing.
                if (response.toString().isEmpty()) {
                    CommonUtil.dismissDialogs();
                    networkLayer.setVisibility(View.VISIBLE);
                    networkImage.setImageResource(R.drawable.something_wrong);
                    tryAgainText.setText("Retry");
                    messageText.setText("Please try again.");
                    titleText.setText("Something went wrong");
                    parentLayout.setVisibility(View.GONE);
                }
                else {
                    parentLayout.setVisibility(View.VISIBLE);
                    networkLayer.setVisibility(View.GONE);
                    CommonUtil.dismissDialogs();
                    handleFacilitiesResponse(requestCode,response);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearest_centre_facilities_layout);
        enquiryText = (TextView) findViewById(R.id.enquiry);
        closeIcon = (ImageView) findViewById(R.id.close_icon);
        CommonUtil.setViewTypeface(NearestCentreFacilities.this, enquiryText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, 1);
        closeIcon.setOnClickListener(this);

        noItemText = (TextView) findViewById(R.id.no_item_text);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        facilitiesRecyclerView = (RecyclerView) findViewById(R.id.facility_recyclerView);
        Intent i = getIntent();
        centreId = i.getStringExtra("centre_id");
        networkLayer = findViewById(R.id.network_layer2);
        networkImage = networkLayer.findViewById(R.id.image);
        tryAgainText = networkLayer.findViewById(R.id.try_again);
        CommonUtil.setViewTypeface(NearestCentreFacilities.this, tryAgainText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        titleText = (TextView) networkLayer.findViewById(R.id.title);
        messageText = (TextView) networkLayer.findViewById(R.id.message);
        tryAgainText.setOnClickListener(this);
        // The request starts before the adapter and grid layout manager below are created; both
        // are first used in handleFacilitiesResponse.
        loadFacilities();

        facilitiesAdapter = new FacilitiesAdapter(NearestCentreFacilities.this,
                facilities);

        // Three columns per row.
        layoutManager = new GridLayoutManager(NearestCentreFacilities.this, 3);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch swallows it.
        try{unregisterReceiver(connectionReceiver);}catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(connectionReceiver, new IntentFilter("Please check your internet connection"));
        BetterThink.getInstance().logItemEvent("Nearest Centre Reviews");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_icon:
                onBackPressed();
                break;
            case R.id.try_again:
                loadFacilities();
                break;
        }
    }

    public void loadFacilities(){
        // Parameters are built before the connectivity check, so even an offline attempt leaves
        // requestParams set to this centre id.
        requestParams = new FormBody.Builder();
        requestParams.add("centre_id", centreId);
        if (NetworkChecker.getInstance(NearestCentreFacilities.this).isOnline()) {
            ApiTask apiTask = BetterThink.getInstance().createApiTask();
            // Request code 150 must match the case in onResult, or the reply is ignored.
            apiTask.configure(NearestCentreFacilities.this, "https://learning.example/api/api_init.php?api=centreInformation&action=facilities", requestParams, 150, NearestCentreFacilities.this);
            // While loading, the content area is visible but the grid and the empty-state text are
            // both hidden, so only the loading dialog shows.
            parentLayout.setVisibility(View.VISIBLE);
            networkLayer.setVisibility(View.GONE);
            facilitiesRecyclerView.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            CommonUtil.showLoading(NearestCentreFacilities.this, apiTask, "Please wait...", false, false);
            apiTask.execute();
        }
        else {
            // An offline attempt sends nothing and shows the no-network panel; its Try Again tap
            // calls this method again.
            CommonUtil.logMessage(CommonUtil.LogLevel.e,"pos","else");
            parentLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.nonetwork_img);
            titleText.setText("Oops!");
            messageText.setText("Please check your internet connection");
            tryAgainText.setText("Try Again");
        }
    }
}
