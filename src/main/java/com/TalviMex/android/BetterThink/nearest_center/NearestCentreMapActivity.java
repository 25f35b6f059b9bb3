/*
 * Shows training centres near a location on a map, fetched from a server for a given course. The
 * launching intent supplies the starting coordinates and course id; onCreate passes them to
 * fetchCentres, which sends request 152 through an ApiTask. onResult parses the reply into the
 * static centres list and asks the map fragment for the map, and onMapReady then draws one marker
 * per centre and centres the camera. Dragging the map reveals a button that repeats the search
 * around the visible centre, and a retry button repeats it after an error. The error layer is
 * driven by network state, by an empty reply, and by a broadcast receiver active between onResume
 * and onPause.
 */
package com.TalviMex.android.BetterThink.nearest_center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.nearest_center.model.CentreMarker;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearestCentreMapActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, ApiCallback {

    private RelativeLayout parentLayout;
    Toolbar toolbar;
    View networkLayer;
    ImageView  errorImage;
    /**
     * Views of the shared error layer; fetchCentres, onResult and networkReceiver all overwrite
     * their image and texts, so whichever runs last decides what is shown.
     */
    TextView retryButton, errorTitle, errorMessage, noItemText;
    SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    /**
     * Current search point. It starts with the intent's coordinates, and the search button
     * replaces it with the centre of the visible map, so later retries search there too.
     */
    double longitude, latitude;
    /**
     * Static, so the list is shared by every instance of this screen and outlives it. onResult
     * fills it and onMapReady reads it.
     */
    public static List<CentreMarker> centres = new ArrayList<>();
    Button directionsButton;
    /**
     * The order matters: onMapReady maps the code "0" to index 0, "1" to index 1 and "2" to index
     * 2.
     */
    int[] markerIcons = new int[]{ R.drawable.icon_tpc_marker,R.drawable.icon_bt_marker, R.drawable.icon_k1_marker};
    private String courseId;
    /**
     * Kept in a field so that onResult can attach the exact request to an error report when
     * parsing fails.
     */
    FormBody.Builder requestParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearest_centre_map_activity);
        parentLayout = findViewById(R.id.parent);

        // Precondition: the launching intent must carry a "data" bundle with "latNew", "lngNew"
        // and "courseId". Without it, the next line fails on a null bundle.
        Bundle bundleContent = getIntent().getBundleExtra("data");

        latitude = bundleContent.getDouble("latNew");
        longitude = bundleContent.getDouble("lngNew");
        courseId = bundleContent.getString("courseId");

        toolbar = findViewById(R.id.toolbarNearestCentre);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Near By Centres");

        noItemText = findViewById(R.id.no_item_text);
        networkLayer = findViewById(R.id.network_layer);
        errorImage = (ImageView) networkLayer.findViewById(R.id.image);
        retryButton = (TextView) networkLayer.findViewById(R.id.try_again);
        CommonUtil.setViewTypeface(this, retryButton, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        errorTitle = (TextView) networkLayer.findViewById(R.id.title);
        errorMessage = (TextView) networkLayer.findViewById(R.id.message);
        retryButton.setOnClickListener(this);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        directionsButton = findViewById(R.id.btn);
        directionsButton.setOnClickListener(this);

        // The map itself is not requested here. getMapAsync is only called after a successful
        // reply, so onMapReady always sees a filled centres list.
        fetchCentres(latitude, longitude, courseId);
    }

    /**
     * Builds the marker from the given position, title, the centerId string and an icon that may
     * be null, and returns it so the caller can act on it further.
     */
    protected Marker addMarker(double latitude, double longitude, String name, String centerId, BitmapDescriptor icon) {
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .anchor(0.5f, 0.5f)
                .title(name)
                .snippet(centerId)
                .icon(icon)
        );

        return marker;
    }

    /**
     * Every value is sent as text via string concatenation, so a null courseId is sent as the word
     * "null". Request code 152 is what onResult checks to recognise the reply.
     */
    public void fetchCentres(double latitude, double longitude, String courseId) {
        requestParams = new FormBody.Builder();
        requestParams.add("lat", "" + latitude);
        requestParams.add("lng", "" + longitude);
        requestParams.add("course_id", "" + courseId);
        // When connected, the map, the search button and the error layer are hidden behind a
        // loading dialog until onResult runs. When offline, no request is made and the no-network
        // layer is shown instead.
        if (NetworkChecker.getInstance(NearestCentreMapActivity.this).isOnline()) {
            ApiTask job = BetterThink.getInstance().createApiTask();
            job.configure(this, "https://learning-portal.example/api/api_init.php?api=mapPin&action=map_pin", requestParams, 152, this);
            parentLayout.setVisibility(View.GONE);
            directionsButton.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            CommonUtil.showLoading(this, job, "loading", false, false);
            job.execute(new String[0]);
        } else {
            parentLayout.setVisibility(View.GONE);
            directionsButton.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            errorImage.setImageResource(R.drawable.nonetwork_img);
            errorTitle.setText("Oops!");
            errorMessage.setText("Please check your internet connection");
            retryButton.setText("Try Again");
        }
    }

    /**
     * Runs each time getMapAsync completes, so it is reached again after every successful fetch
     * and redraws from the current contents of centres.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        int bitmapId;
        for (int i = 0; i < centres.size(); ++i) {
            // A code other than "0", "1" or "2" leaves markerIcon null, and addMarker receives
            // that null.
            BitmapDescriptor markerIcon = null;
             if(centres.get(i).getIconUrl().equalsIgnoreCase("1")){
                 bitmapId = markerIcons[1];
                 markerIcon = BitmapDescriptorFactory.fromResource(bitmapId);
            }else if(centres.get(i).getIconUrl().equalsIgnoreCase("2")){
                 bitmapId = markerIcons[2];
                markerIcon = BitmapDescriptorFactory.fromResource(bitmapId);
            }else if(centres.get(i).getIconUrl().equalsIgnoreCase("0")){
                 bitmapId = markerIcons[0];
                markerIcon = BitmapDescriptorFactory.fromResource(bitmapId);
            }

            double latitude = centres.get(i).getLatitude();
            double lng = centres.get(i).getLatitude();
            CentreMarker Latlng11 = centres.get(i);
            if(latitude!=this.latitude) {
                addMarker(lng, Latlng11.getLongitude(), centres.get(i).getTitle(), centres.get(i).getSnippet(), markerIcon);
            }else{
                Marker marker =addMarker(lng, Latlng11.getLongitude(), centres.get(i).getTitle(), centres.get(i).getSnippet(), markerIcon);
                marker.showInfoWindow();
            }
        }
        // The camera is centred on the search point, not on any centre, at zoom 9. Because this
        // move is programmatic, the listener below does not treat it as a drag.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(this.latitude, longitude), 9.0f));

        // Show the search button once the user drags the map.
        this.googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Only a user gesture shows the search button. Camera moves made by the code, such
                // as the one above, keep it hidden. The button therefore only appears once the map
                // exists, and onClick relies on that when it reads the projection.
                if(reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE){
                    directionsButton.setVisibility(View.VISIBLE);
                }
            }
        });  this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                // The tapped marker's position becomes a navigation URI; for a marker at 12.5,
                // 77.3 it reads "google.navigation:q=12.5,77.3". The intent is bound to the Maps
                // package, so it is only sent after the installed check.
                double latitude = marker.getPosition().latitude;
                double lng = marker.getPosition().longitude;

                if (isGoogleMapsInstalled()) {
                    String uri = "google.navigation:q=" + latitude + "," + lng ;
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(uri));
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(intent);
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(NearestCentreMapActivity.this);
                    builder.setMessage("Please install Google Maps");
                    // The dialog cannot be dismissed, and its only button leads to the store
                    // through createInstallListener, which also closes this screen.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Install", createInstallListener());
                    builder.create().show();
                }

            }});


    }

    @Override
    public void onResult(String result, int requestCode, boolean success) {
        if (requestCode == 152) {
            // An empty reply is treated as a failure. The loading dialog is dismissed and the
            // "Something went wrong" layer replaces the map. Its Retry button goes through onClick
            // back to fetchCentres.
            if (result.isEmpty()) {
                CommonUtil.dismissDialogs();
                networkLayer.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.something_wrong);
                retryButton.setText("Retry");
                errorMessage.setText("Please try again.");
                errorTitle.setText("Something went wrong");
                parentLayout.setVisibility(View.GONE);

            } else {
                parentLayout.setVisibility(View.VISIBLE);
                networkLayer.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(googleMap != null) {
                        googleMap.clear();
                    }
                    // Clearing before parsing ensures markers from an earlier search cannot
                    // survive into the new result, even when the server reports no success.
                    centres.clear();
                    // When success is 0, the server's message is shown as a toast and the list
                    // stays empty. getMapAsync still runs, so the map is redrawn with no markers.
                    if (jsonObject.getInt("success") == 0) {
                        CommonUtil.showShortToast(NearestCentreMapActivity.this, jsonObject.getString("message"));
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("centres");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject arrayJSONObject = jsonArray.getJSONObject(i);
                            CentreMarker marker = new CentreMarker();
                            marker.setTitle(arrayJSONObject.getString("name"));
                            marker.setLabel(arrayJSONObject.getString("centerID"));
                            marker.setInfo(arrayJSONObject.getString("client_id"));
                            marker.setLatitude(arrayJSONObject.getDouble("lat"));
                            marker.setLongitude(arrayJSONObject.getDouble("lng"));
                            // "mapPin" is the icon code tested in onMapReady (as on the profile),
                            // and "address" the snippet that addMarker receives as centerId.
                            marker.setIconUrl(arrayJSONObject.getString("mapPin"));
                            marker.setSnippet(arrayJSONObject.getString("address"));
                            centres.add(marker);
                        }
                    }
                    mapFragment.getMapAsync(this);
                    CommonUtil.dismissDialogs();

                } catch (final JSONException e) {
                    CommonUtil.dismissDialogs();
                    networkLayer.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(R.drawable.something_wrong);
                    retryButton.setText("Retry");
                    errorMessage.setText("Please try again.");
                    errorTitle.setText("Something went wrong");
                    parentLayout.setVisibility(View.GONE);
                    CommonUtil.sendErrorReport(NearestCentreMapActivity.this, requestCode, requestParams, result, e);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setResult ", "exception " + e.toString());
                } catch (final Exception e) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setResultMap ", "Exception " + e.toString());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.try_again:
                fetchCentres(this.latitude, this.longitude, this.courseId);
                break;

            // The centre of the visible region becomes the new search point and is reused by later
            // retries. The logged bounds are for diagnostics only. googleMap is non-null here
            // because this button is only made visible by the camera listener set in onMapReady.
            case R.id.btn: {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, " myMap.getProjection() " , " myMap.getProjection()getCenter()latitude " + googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter().latitude);
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, " myMap.getProjection() " , " myMap.getProjection()getCenter()longitude " + googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter().longitude);
                this.latitude= googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter().latitude;
                this.longitude= googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter().longitude;
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, " myMap.getProjection() " , " myMap.getProjection()latitude " + googleMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude);
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, " myMap.getProjection() " , " myMap.getProjection()longitude " + googleMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, " myMap.getProjection() " , " myMap.getProjection()longitude " + googleMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude);
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, " myMap.getProjection() " , " myMap.getProjection()longitude " + googleMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude);
                fetchCentres(this.latitude, this.longitude, this.courseId);
                break;
            }
        }
    }

    /**
     * Opens the store page for Google Maps through a market URI, then finishes the activity,
     * because the dialog that uses this listener offers no other way out.
     */
    public DialogInterface.OnClickListener createInstallListener()
    {
        return new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.google.android.apps.maps"));
                startActivity(intent);
                finish();
            }
        };
    }

    /**
     * Returns false both when the package is missing, which raises NameNotFoundException, and when
     * it is installed but disabled.
     */
    public boolean isGoogleMapsInstalled()
    {
        try{
            ApplicationInfo info = getPackageManager().
                    getApplicationInfo("com.google.android.apps.maps", 0 );
            return info.enabled;
        } catch(PackageManager.NameNotFoundException e){
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow is handled exactly like the system back button.
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because onMapReady may never have run, for example when the device was offline
        // or every fetch failed.
        if(googleMap != null) {
            googleMap.clear();
        }
    }

    /**
     * Listens for a broadcast whose action string is the same text as the offline message. On
     * receipt it dismisses any loading dialog and switches to the no-network layer, as
     * fetchCentres does when offline.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection")) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"here ","here ");
                CommonUtil.dismissDialogs();
                parentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.nonetwork_img);
                errorTitle.setText("Oops!");
                errorMessage.setText("Please check your internet connection");
                retryButton.setText("Try Again");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so the error layer only changes
        // while the screen is in the foreground.
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection"));
        BetterThink.getInstance().logItemEvent("Nearest Centre Reviews");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered. The exception is caught, so
        // onPause cannot crash on it.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
