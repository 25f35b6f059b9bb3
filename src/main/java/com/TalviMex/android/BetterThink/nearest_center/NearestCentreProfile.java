/*
 * Loads one centre's details from the server and shows them as text, images and a map marker, with
 * links to the centre's other sections. onCreate binds the views and calls loadCentreDetails,
 * which either starts an ApiTask or shows the no-network layer. The task reports back through
 * onResult with code 139, which hands a non-empty response to parseCentreResponse. That method
 * fills the views, stores the name, address, pin and coordinates in fields, and only then asks the
 * map fragment for the map, so onMapReady always reads values that are already parsed. A receiver
 * registered between onResume and onPause switches the screen to the no-network layer when its
 * broadcast arrives.
 */
package com.TalviMex.android.BetterThink.nearest_center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.headerSlider.SliderLayout;
import com.TalviMex.android.BetterThink.headerSlider.animation.SliderAnimation;
import com.TalviMex.android.BetterThink.headerSlider.items.BaseSliderItem;
import com.TalviMex.android.BetterThink.headerSlider.items.ImageSliderItem;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the details, images and map location of a single centre.
 */
public class NearestCentreProfile extends AppCompatActivity implements View.OnClickListener, ApiCallback, OnMapReadyCallback {

    Toolbar toolbar;
    /**
     * Built on each online load and kept so that a JSON parse failure can send the same parameters
     * in its error report.
     */
    FormBody.Builder requestParams;

    TextView centreNameText, ratingText, timeText, daysText, addressText, connectButtonText, enquiryText, coursesText, facilitiesText, reviewsText, testimonialsText, featuredText;
    LinearLayout connectLayout, enquiryLayout, coursesLayout, facilitiesLayout, reviewsLayout, testimonialsLayout;
    ImageView centreImage;
    SupportMapFragment mapFragment;
    private GoogleMap googleMap;

    TextView noItemText;

    View networkLayer;
    SliderLayout slider;

    ImageView networkImage;

    TextView networkTitle, networkMessage, retryButton;

    JSONObject centreJson;
    private RelativeLayout parentLayout;
    /**
     * Stay 0.0 until parseCentreResponse reads lat and lng; onMapReady is only requested after
     * both are read.
     */
    double latitude, longitude;
    private String mapPin = "";
    private String centreName = "";
    private String centreAddress = "";
    /**
     * Starts empty rather than null, so pressing connect before a load finishes skips the dial
     * instead of failing on isEmpty.
     */
    private String mobileNo = "";
    private String centreType = "";
    private String centreId = "";
    /**
     * Indexed by the parsed mapPin value, so the pin must be the text "0", "1" or "2"; for example
     * "1" picks the second drawable.
     */
    int[] markerIcons = {R.drawable.icon_tpc_marker, R.drawable.icon_bt_marker, R.drawable.icon_k1_marker};


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.nearest_centre_profile);

        Intent intent = getIntent();
        // Read once here and reused for every load, retry and section link.
        centreId = intent.getStringExtra("centre_id");

        toolbar = findViewById(R.id.toolbarNearestCentre);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Centre Details");

        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        slider = (SliderLayout) findViewById(R.id.slider);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_layer);
        enquiryLayout = findViewById(R.id.enquiry_layout);
        coursesLayout = findViewById(R.id.courses_layout);
        facilitiesLayout = findViewById(R.id.facilities_layout);
        reviewsLayout = findViewById(R.id.reviews_layout);
        testimonialsLayout = findViewById(R.id.testimonials_layout);

        enquiryLayout.setOnClickListener(this);
        coursesLayout.setOnClickListener(this);
        facilitiesLayout.setOnClickListener(this);
        reviewsLayout.setOnClickListener(this);
        testimonialsLayout.setOnClickListener(this);

        centreImage = findViewById(R.id.centre_img);
        centreNameText = (TextView) findViewById(R.id.centre_name);
        ratingText = (TextView) findViewById(R.id.rating);
        timeText = (TextView) findViewById(R.id.time);
        daysText = (TextView) findViewById(R.id.days);
        addressText = (TextView) findViewById(R.id.address);

        connectLayout = (LinearLayout) findViewById(R.id.connect);
        connectLayout.setOnClickListener(this);
        connectButtonText = (TextView) findViewById(R.id.connect_btn);
        testimonialsText = (TextView) findViewById(R.id.testimonials_text);
        reviewsText = (TextView) findViewById(R.id.review_text);
        coursesText = (TextView) findViewById(R.id.courses_text);
        facilitiesText = (TextView) findViewById(R.id.facilities_text);
        enquiryText = (TextView) findViewById(R.id.equiry_text);
        featuredText = (TextView) findViewById(R.id.tv_featured);

        CommonUtil.setViewTypeface(this, centreNameText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, Typeface.BOLD);
        CommonUtil.setViewTypeface(this, ratingText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, timeText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, daysText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.setViewTypeface(this, addressText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, connectButtonText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, enquiryText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.setViewTypeface(this, coursesText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.setViewTypeface(this, reviewsText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.setViewTypeface(this, facilitiesText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.setViewTypeface(this, testimonialsText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.setViewTypeface(this, featuredText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);

        noItemText = (TextView) findViewById(R.id.no_item_text);

        networkLayer = findViewById(R.id.network_layer);

        networkImage = (ImageView) networkLayer.findViewById(R.id.image);
        retryButton = networkLayer.findViewById(R.id.try_again);
        CommonUtil.setViewTypeface(this, retryButton, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        networkTitle = (TextView) networkLayer.findViewById(R.id.title);
        networkMessage = (TextView) networkLayer.findViewById(R.id.message);
        retryButton.setOnClickListener(this);


        // Kept so that getMapAsync can be called after the response is parsed rather than during
        // setup.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Runs on every creation, so a recreated activity fetches the details again.
        loadCentreDetails();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Goes back when the toolbar's home button is pressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();

        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Unregisters the connection receiver.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Android throws if the receiver is not registered, so the catch keeps a pause without
            // a matching registration from crashing.
            unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the connection receiver and logs the screen event.
     */
    @Override
    protected void onResume() {

        super.onResume();

        // The filter's action and the check in onReceive use the same string, so only that
        // broadcast reaches the receiver.
        registerReceiver(connectionReceiver, new IntentFilter("Please check your internet connection"));

        BetterThink.getInstance().logItemEvent("Nearest Centre Profile");

    }

    /**
     * Shows the no-network layer when a connection error is broadcast.
     */
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Repeats the filter's action test before changing any views.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection")) {

                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "here ", "here ");
                CommonUtil.dismissDialogs();
                // Hides both the content and the empty-message text so that only the network layer
                // is visible.
                parentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);

                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "visible", "= " + networkLayer.getVisibility());
                networkImage.setImageResource(R.drawable.nonetwork_img);

                networkTitle.setText("Oops!");
                networkMessage.setText("Please check your internet connection");
                retryButton.setText("Try Again");

            }
        }
    };

    /**
     * Requests the centre details from the server, or shows the no-network layer when offline.
     */
    private void loadCentreDetails() {

        // Offline, no request is sent and the retry button on the network layer becomes the only
        // way to try again.
        if (NetworkChecker.getInstance(this).isOnline()) {

            requestParams = new FormBody.Builder();

            requestParams.add("centre_id", centreId);

            ApiTask apiTask = BetterThink.getInstance().createApiTask();
            // Request code 139 is handed back to onResult, which ignores any other code.
            apiTask.configure(this, "https://app.example/api/api_init.php?api=centreInformation&action=centre_information", requestParams, 139, this);

            // Both layers are hidden while loading; onResult decides which one to show.
            parentLayout.setVisibility(View.GONE);

            networkLayer.setVisibility(View.GONE);

            // The loading dialog shown here is closed by CommonUtil.dismissDialogs in onResult or
            // in the receiver.
            CommonUtil.showLoading(this, apiTask, "Please wait...", false, false);

            apiTask.execute();
        } else {

            parentLayout.setVisibility(View.GONE);

            networkLayer.setVisibility(View.VISIBLE);

            networkImage.setImageResource(R.drawable.nonetwork_img);

            networkTitle.setText("Oops!");
            networkMessage.setText("Please check your internet connection");
            retryButton.setText("Try Again");

        }
    }

    /**
     * Handles the server response for the centre details request.
     */
    @Override
    public void onResult(String response, int requestCode, boolean success) {
        if (requestCode == 139) {

            // An empty body counts as a failure and shows the retry layer instead of being parsed.
            if (response.toString().isEmpty()) {
                CommonUtil.dismissDialogs();
                networkLayer.setVisibility(View.VISIBLE);

                networkImage.setImageResource(R.drawable.something_wrong);
                retryButton.setText("Retry");
                networkMessage.setText("Please try again.");
                networkTitle.setText("Something went wrong");
                parentLayout.setVisibility(View.GONE);
            } else {
                // The content layer is shown before parsing, so a later failure can leave it
                // partly filled.
                parentLayout.setVisibility(View.VISIBLE);
                networkLayer.setVisibility(View.GONE);
                CommonUtil.dismissDialogs();
                parseCentreResponse(requestCode, response);
            }
        }
    }

    /**
     * Parses the centre JSON and fills the views, image slider and map.
     */
    private void parseCentreResponse(int messageCode, String response) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Exception at NotesFragment ", "setResult");
        try {
            centreJson = new JSONObject(response);

            // A success value of 0 shows the server's message instead of the details; any other
            // value is treated as success.
            if (centreJson.getInt("success") == 0) {
                parentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText(centreJson.getString("message"));

            } else {

                JSONObject centreObject = centreJson.getJSONObject("centres");

                centreNameText.setText(centreObject.getString("name"));
                // Kept in fields because onMapReady and onClick need these values after the views
                // are filled.
                centreName = centreObject.getString("name");
                centreType = centreObject.getString("type");
                addressText.setText(centreObject.getString("address"));
                centreAddress = centreObject.getString("address");
                mobileNo = centreObject.getString("mobileno");
                ratingText.setText(centreObject.getString("rating"));
                daysText.setText(centreObject.getString("week_days"));
                // Only the value 1 shows the featured label; any other number hides it.
                int isPremium = centreObject.getInt("is_premium");
                featuredText.setVisibility(isPremium == 1 ? View.VISIBLE : View.GONE);
                // Joins the two times with " to ", for example "9:00" and "18:00" become "9:00 to
                // 18:00".
                timeText.setText(centreObject.getString("opening_time") + " to " + centreObject.getString("closing_time"));

                JSONArray imageArray = centreObject.getJSONArray("Images");

                // Exactly one URL shows a static image and hides the slider; any other count,
                // including zero, uses the slider.
                if (imageArray.length() == 1) {

                    centreImage.setVisibility(View.VISIBLE);
                    slider.setVisibility(View.GONE);

                    DrawableTypeRequest<String> imageLoader = Glide.with(this).load(imageArray.getString(0));
                    imageLoader.placeholder(R.drawable.no_centre_image);
                    imageLoader.into(centreImage);

                } else {
                    // One slider item is added per URL, so three URLs give three pages, all with
                    // the same placeholder and size.
                    for (int i = 0; i < imageArray.length(); i++) {

                        BaseSliderItem sliderView = new ImageSliderItem(this);

                        sliderView.setImageUrl(imageArray.getString(i));
                        sliderView.setPlaceholderImage(R.drawable.no_centre_image);
                        sliderView.setImageSize(R.dimen.slider_width, R.dimen.slider_height);

                        slider.addSlider(sliderView);
                    }

                    slider.setPresetTransformer(SliderLayout.PresetTransformer.Accordion);

                    slider.setCustomAnimation(new SliderAnimation());
                    // Sets the auto-cycle interval to 4000 ms.
                    slider.setDuration(4000);
                    slider.setNavigators(true);
                    // Moves the pager one page on from its current position as soon as the slides
                    // are added.
                    slider.viewPager.setCurrentItem(slider.viewPager.getCurrentItem() + 1);
                }

                // These three reads come after the views are filled, so a missing key here leaves
                // the details visible but no map request made.
                mapPin = centreObject.getString("mapPin");
                latitude = centreObject.getDouble("lat");
                longitude = centreObject.getDouble("lng");

                // These flags are optional: a missing key counts as 0, and only the value 1 shows
                // the matching section.
                int coursesOption = centreObject.has("courses") ? centreObject.getInt("courses") : 0;
                coursesLayout.setVisibility(coursesOption == 1 ? View.VISIBLE : View.GONE);

                int facilitiesOption = centreObject.has("facilities") ? centreObject.getInt("facilities") : 0;
                facilitiesLayout.setVisibility(facilitiesOption == 1 ? View.VISIBLE : View.GONE);

                int reviewOption = centreObject.has("reviews") ? centreObject.getInt("reviews") : 0;
                reviewsLayout.setVisibility(reviewOption == 1 ? View.VISIBLE : View.GONE);

                int testimonialsOption = centreObject.has("testimonials") ? centreObject.getInt("testimonials") : 0;
                testimonialsLayout.setVisibility(testimonialsOption == 1 ? View.VISIBLE : View.GONE);

                // Reached only when every required key parsed, so the marker never uses the
                // default coordinates from a failed parse.
                mapFragment.getMapAsync(this);


            }
        } catch (JSONException e) {
            // Only JSON errors are reported along with the request parameters and raw response;
            // other exceptions are just logged.
            CommonUtil.sendErrorReport(this, messageCode, requestParams, response, e);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Exception at NotesFragment ", "setResult " + e.toString());
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Exception at NotesFragment ", "setResult " + e.toString());
        }
    }

    /**
     * Adds the centre's marker to the map and moves the camera to it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        MarkerOptions markerOptions = new MarkerOptions();

        // Uses the coordinates stored by parseCentreResponse.
        markerOptions.position(new LatLng(latitude, longitude));

        markerOptions.anchor(0.5f, 0.5f);

        markerOptions.title(centreName);

        markerOptions.snippet(centreAddress);

        // Integer.parseInt throws for text that is not a number, and values outside 0 to 2 fall
        // outside the three icons.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcons[Integer.parseInt(mapPin)]));

        googleMap.addMarker(markerOptions).showInfoWindow();

        LatLng centre = new LatLng(latitude, longitude);

        // Centres the camera on the same coordinates as the marker at zoom level 12.
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 12));

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Opens the selected centre section, dials the centre or retries loading.
     */
    @Override
    public void onClick(View v) {

        Intent intent = null;

        // Section clicks only build an intent here; the dial and retry cases act directly and
        // leave the intent null.
        switch (v.getId()) {
            case R.id.enquiry_layout:
                intent = new Intent(this, NearestCentreEnquiry.class);
                intent.putExtra("centre_id", centreId);
                break;

            case R.id.courses_layout:
                intent = new Intent(this, NearestCentreCourses.class);
                intent.putExtra("centre_id", centreId);
                break;

            case R.id.facilities_layout:
                intent = new Intent(this, NearestCentreFacilities.class);
                intent.putExtra("centre_id", centreId);
                break;

            case R.id.reviews_layout:
                intent = new Intent(this, NearestCentreReviews.class);
                intent.putExtra("centre_id", centreId);

                break;

            case R.id.testimonials_layout:
                intent = new Intent(this, NearestCentreTestimonials.class);
                intent.putExtra("centre_id", centreId);
                // Only the testimonials screen also receives the centre type, which is parsed from
                // the response and stays empty until a load succeeds.
                intent.putExtra("centre_type", centreType);
                break;

            case R.id.connect:

                // An empty number, before loading or when the server sends none, makes the click
                // do nothing.
                if (!mobileNo.isEmpty()) {

                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    Intent intentCall = new Intent(Intent.ACTION_DIAL);
                    intentCall.setData(Uri.parse("tel:" + mobileNo));
                    startActivity(intentCall);

                }
                break;

            case R.id.try_again:
                // Retry runs the same online check and request as the first load.
                loadCentreDetails();
                break;

        }

        // The slide transition applies only to the section screens, not to the dialer.
        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up, R.anim.bottom_out);
        }

    }

    /**
     * Stops the image slider.
     */
    @Override
    protected void onStop() {
        // Stops the slider's automatic cycling while the activity is not visible.
        slider.stopAutoCycle();
        super.onStop();
    }
}
