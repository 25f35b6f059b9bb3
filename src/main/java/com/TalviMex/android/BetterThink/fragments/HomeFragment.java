/*
 * Builds the home dashboard. onCreateView binds the views, reads the saved centres and the account
 * type from preferences, then calls loadHomeData, which posts the user's id under request code
 * 135. onResult renders that reply: the skill circles, a pending diagnostic test, up to three
 * recommended tests plus a challenge-zone entry, and the top scorers. When the user has no centre,
 * a city field sends searches under request code 170. A picked suggestion, or the first location
 * fix, fills latitude and longitude. Those two fields are shared state, where zero in both means
 * no place, and the go button passes them on to the nearest-centre list.
 */
package com.TalviMex.android.BetterThink.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.Marker;
import com.TalviMex.android.BetterThink.adapter.ScheduleAdapter;
import com.TalviMex.android.BetterThink.adapter.TopScorerAdapter2;
import com.TalviMex.android.BetterThink.util2.ChallengeZoneFactory;
import com.TalviMex.android.BetterThink.util2.NetworkMessages;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.location.GpsHelper;
import com.TalviMex.android.BetterThink.model.CentreItem;
import com.TalviMex.android.BetterThink.model.CityItem;
import com.TalviMex.android.BetterThink.model.RecommendationItem;
import com.TalviMex.android.BetterThink.model.TopScorer;
import com.TalviMex.android.BetterThink.mainclasses.NotificationActivity;
import com.TalviMex.android.BetterThink.mainclasses.NotificationWebView;
import com.TalviMex.android.BetterThink.mainclasses.TopWinner;
import com.TalviMex.android.BetterThink.mainclasses.WebLink;
import com.TalviMex.android.BetterThink.nearest_center.NearestCentreList;
import com.TalviMex.android.BetterThink.nearest_center.adapter.CountryAdapter;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.test_platform.TestInfo;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import okhttp3.FormBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements ApiCallback, Marker, View.OnClickListener, LocationListener {
    /**
     * Filled from the JSON list in the "centres" preference. Its size decides what onCreateView
     * shows: one centre gives the banner, none gives the no-centre link and the city search, and
     * two or more give neither.
     */
    List<CentreItem> centres = new ArrayList<>();
    RecyclerView topperRecycler;

    /**
     * Suggestions from the latest city-search reply. It is cleared and refilled on each 170
     * response and backs the cityAdapter built there.
     */
    ArrayList<CityItem> cityList = new ArrayList<>();
    TextView testDescription;
    TopScorerAdapter2 topScorerAdapter;
    LinearLayout diagnosticLayer;
    /**
     * The form body of the most recent request. It is kept as a field so the error reports sent
     * from onResult can include it.
     */
    FormBody.Builder requestParams;
    /**
     * Request code passed to startResolutionForResult; onActivityResult matches the settings
     * dialog's answer against it.
     */
    private static final int REQUEST_CHECK_SETTINGS_GPS = 1;
    Button goNearestButton;
    /**
     * Holds the "today_date" preference, which updateCityField writes after a place is confirmed;
     * onCreateView compares it with currentDate.
     */
    String savedDate = "";
    String currentDate = "";
    /**
     * testLang, testId, testMock, mainCatId and mainCatName are only set by a reply with success
     * 2. The diagnostic button passes them to TestInfo.
     */
    int testLang;
    String testId;
    int testMock;
    String mainCatId;
    private Location lastLocation;
    String mainCatName;
    Button diagnosticButton;
    CardView freeProgressLayer;
    private GoogleApiClient googleClient;
    /**
     * Only the first non-null fix copies its coordinates into the city field; onLocationChanged
     * clears this flag so later fixes only replace lastLocation.
     */
    boolean firstLocationPending = true;
    /**
     * Lets the location-settings resolution dialog open at most once per fragment instance, even
     * if the settings check runs again.
     */
    private boolean gpsPromptPending = true;

    static {
        new LatLngBounds(new LatLng(37.398160, -122.180831), new LatLng(37.430610, -121.972090));
    }

    CardView paidProgressLayer;
    RelativeLayout bannerLayer;
    /**
     * Parsed from the "account_type" preference. The value 1 selects the paid circles and the
     * notification lookup, and any other value selects the free circles.
     */
    int accountType;
    ListView recommendList;
    Button noCenterButton;
    RelativeLayout newCentreLayer;
    TextView progressText;
    TextView freeProgressText;
    TextView paidProgressText;
    ImageView reloadImage;
    TextView headNotificationText;
    View rootView;
    /**
     * Local database handle, used both for the downloaded-test count behind each recommendation
     * and for the notification query.
     */
    private DatabaseManager dbHelper;
    ScheduleAdapter recommendAdapter;
    /**
     * Rebuilt on each 135 reply that carries "recommendations": at most three tests followed by
     * one challenge-zone item.
     */
    public List<RecommendationItem> recommendations = new ArrayList<>();
    ProgressBar progressBar;
    ScrollView parentScrollView;
    TextView recommendationTitle;
    LinearLayout progressLayer;
    TextView nearestCentreTitle;
    ImageView clearAllImage;
    TextView topperTitle;
    ImageView bannerImage;
    CircleProgressView freeCircle1;
    CircleProgressView freeCircle2;
    CircleProgressView freeCircle3;
    CircleProgressView freeCircle4;
    TextView progress1Percent;
    TextView progress2Percent;
    TextView progress3Percent;
    TextView progress4Percent;
    TextView freeCircle1Label;
    TextView freeCircle2Label;
    TextView freeCircle3Label;
    TextView freeCircle4Label;
    TextView paidCircle1Label;
    TextView paidCircle2Label;
    TextView paidCircle3Label;
    TextView paidCircle4Label;
    TextView bannerCentreName;
    TextView bannerCentreAddress;


    CircleProgressView paidCircle1;
    CircleProgressView paidCircle2;
    CircleProgressView paidCircle3;
    CircleProgressView paidCircle4;
    CardView recommendationLayer;
    CardView topScorerLayer;
    CardView notificationLayer;
    private CountryAdapter cityAdapter; // This handles the filtered adapter

    /**
     * The chosen place. When both are 0.0 no place is set. updateCityField acts only when each of
     * the two is non-zero, so a place at exactly latitude 0 or longitude 0 is never passed on.
     */
    private double latitude;
    private double longitude;
    /**
     * Length of the trimmed address text; it is written and logged, and nothing in this class
     * reads it back.
     */
    private int cityNameLength;


    private TextView notificationDateText;
    private TextView notificationMonthText;
    private TextView notificationText;
    AutoCompleteTextView cityInput;

    public HomeFragment() {
        new ResultCallback<com.google.android.gms.location.j.c_2>() {
            @Override
            public void onResult(com.google.android.gms.location.j.c_2 places) {
                if (!places.C().isSuccess()) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, " mPlaceArrayAdapter ", "Place query did not complete. Error: " + places.C().toString());
                    return;
                }
                // Get the Place object from the buffer.
                final com.google.android.gms.location.j.b_2 place = places.get(0);
                latitude = place.a().latitude;
                longitude = place.a().longitude;
                NetworkMessages.checkAgain = false;
                if (!(latitude == 0.0 && longitude == 0.0)) {
                    cityNameLength = CommonUtil.getAddress(latitude, longitude, getActivity()).trim().length();
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "PlaceDetails", "city_l=" + cityNameLength);
                    clearAllImage.setVisibility(View.VISIBLE);
                    updateGoButton(true);
                } else {
                    updateGoButton(false);
                }
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, " mPlaceArrayAdapter ", "latitude " + latitude + " longitude " + longitude);
            }
        };
    }

    /**
     * Binds every view first, then chooses the centre section from the saved centres, and calls
     * loadHomeData last, because that call and its reply touch the views bound here. The layout
     * and the listeners are set up on each view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.homemain_frag_new, container, false);
        GpsHelper gh = new GpsHelper(getActivity());
        parentScrollView = (ScrollView) rootView.findViewById(R.id.parent);
        diagnosticButton = (Button) rootView.findViewById(R.id.diag_btn);
        paidProgressLayer = (CardView) rootView.findViewById(R.id.progress_layer_paid);
        freeProgressLayer = (CardView) rootView.findViewById(R.id.progress_layer_free);

        progressLayer = (LinearLayout) rootView.findViewById(R.id.progress_layer);
        diagnosticLayer = (LinearLayout) rootView.findViewById(R.id.diagnostic_layer);
        savedDate = PreferenceHelper.getString(getActivity(), "today_date");
        currentDate = CommonUtil.getCurrentDate();
        // Integer.parseInt throws NumberFormatException when the preference is empty or not
        // numeric, and then the view is never returned.
        accountType = Integer.parseInt(PreferenceHelper.getString(getActivity(), "account_type"));
        // When the saved date equals today, the "isGpsAvailable" preference is set back to false;
        // on any other day it is left as it is.
        if (currentDate.equalsIgnoreCase(savedDate)) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "current_Date ", currentDate + " old_Date " + savedDate);

            PreferenceHelper.putBoolean(getActivity(), "isGpsAvailable", false);
        }
        newCentreLayer = (RelativeLayout) rootView.findViewById(R.id.new_center_layer);
        // Hidden by default; it is shown again below only when the user has no saved centre.
        newCentreLayer.setVisibility(View.GONE);
        goNearestButton = (Button) newCentreLayer.findViewById(R.id.go_nearest_center_btn);
        goNearestButton.setOnClickListener(this);
        // The go button starts greyed out and disabled until a suggestion, or a location fix,
        // supplies coordinates.
        updateGoButton(false);
        clearAllImage = (ImageView) newCentreLayer.findViewById(R.id.clear_all);
        nearestCentreTitle = (TextView) newCentreLayer.findViewById(R.id.title1);
        CommonUtil.setViewTypeface(getActivity(), nearestCentreTitle, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS, 0);
        clearAllImage.setOnClickListener(this);
        cityInput = (AutoCompleteTextView) newCentreLayer.findViewById(R.id.city);
        // The suggestion drop-down opens once at least three characters are typed.
        cityInput.setThreshold(3);
        cityInput.setOnItemClickListener(cityClickListener);
        float dimen = CommonUtil.getScreenDimension(getActivity(), false);
        // The drop-down width comes from the screen dimension that CommonUtil returns for the
        // false argument, cast to whole pixels.
        cityInput.setDropDownWidth((int) dimen + 0);
        setupCityWatcher();
        topScorerLayer = (CardView) rootView.findViewById(R.id.top_scorer_layer);
        topperRecycler = (RecyclerView) topScorerLayer.findViewById(R.id.recycler_view_topper);
        topperTitle = (TextView) topScorerLayer.findViewById(R.id.title_topper);
        CommonUtil.setViewTypeface(getActivity(), topperTitle, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS, 0);
        notificationLayer = (CardView) rootView.findViewById(R.id.notification_layer);
        notificationDateText = (TextView) rootView.findViewById(R.id.tv_notification_date);
        notificationMonthText = (TextView) rootView.findViewById(R.id.tv_notification_month);
        notificationText = (TextView) rootView.findViewById(R.id.tv_notification_txt);
        notificationLayer.setOnClickListener(this);
        recommendationLayer = (CardView) rootView.findViewById(R.id.recommendation_layer);
        bannerLayer = (RelativeLayout) rootView.findViewById(R.id.banner_layer);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        reloadImage = (ImageView) rootView.findViewById(R.id.reload_tab);
        reloadImage.setOnClickListener(this);
        diagnosticButton.setOnClickListener(this);
        progressText = (TextView) rootView.findViewById(R.id.progress_txt);
        CommonUtil.setViewTypeface(getActivity(), progressText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS, 1);
        recommendList = (ListView) rootView.findViewById(R.id.listview_recommend);
        recommendationTitle = (TextView) rootView.findViewById(R.id.recommendation_txt);
        CommonUtil.setViewTypeface(getActivity(), recommendationTitle, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS, 1);
        LinearLayout noCenterLayer = (LinearLayout) rootView.findViewById(R.id.no_center_layer);
        TextView noCenterText = (TextView) rootView.findViewById(R.id.no_center_text);
        noCenterButton = (Button) rootView.findViewById(R.id.no_center_btn);
        noCenterButton.setOnClickListener(this);
        dbHelper = CommonUtil.getDatabase(getActivity());
        bannerImage = (ImageView) rootView.findViewById(R.id.banner_image);
        bannerCentreName = (TextView) rootView.findViewById(R.id.banner_centre_name);
        bannerCentreAddress = (TextView) rootView.findViewById(R.id.banner_centre_address);
        ProgressBar progress1Bar = (ProgressBar) rootView.findViewById(R.id.progress1);
        ProgressBar progress2Bar = (ProgressBar) rootView.findViewById(R.id.progress2);
        ProgressBar progress3Bar = (ProgressBar) rootView.findViewById(R.id.progress3);
        ProgressBar progress4Bar = (ProgressBar) rootView.findViewById(R.id.progress4);
        paidProgressText = (TextView) rootView.findViewById(R.id.progress_txt_paid);
        freeProgressText = (TextView) rootView.findViewById(R.id.progress_txt_free);
        headNotificationText = (TextView) rootView.findViewById(R.id.head_notification_txt);
        CommonUtil.setViewTypeface(getActivity(), paidProgressText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS, 0);
        CommonUtil.setViewTypeface(getActivity(), freeProgressText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS, 0);
        CommonUtil.setViewTypeface(getActivity(), headNotificationText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS, 0);
        freeCircle1 = (CircleProgressView) rootView.findViewById(R.id.circle_1f);
        freeCircle2 = (CircleProgressView) rootView.findViewById(R.id.circle_2f);
        freeCircle3 = (CircleProgressView) rootView.findViewById(R.id.circle_3f);
        freeCircle4 = (CircleProgressView) rootView.findViewById(R.id.circle_4f);
        freeCircle1Label = (TextView) rootView.findViewById(R.id.tv_circle_1f);
        freeCircle2Label = (TextView) rootView.findViewById(R.id.tv_circle_2f);
        freeCircle3Label = (TextView) rootView.findViewById(R.id.tv_circle_3f);
        freeCircle4Label = (TextView) rootView.findViewById(R.id.tv_circle_4f);


        paidCircle1 = (CircleProgressView) rootView.findViewById(R.id.circle_1p);
        paidCircle2 = (CircleProgressView) rootView.findViewById(R.id.circle_2p);
        paidCircle3 = (CircleProgressView) rootView.findViewById(R.id.circle_3p);
        paidCircle4 = (CircleProgressView) rootView.findViewById(R.id.circle_4p);
        paidCircle1Label = (TextView) rootView.findViewById(R.id.tv_circle_1p);
        paidCircle2Label = (TextView) rootView.findViewById(R.id.tv_circle_2p);
        paidCircle3Label = (TextView) rootView.findViewById(R.id.tv_circle_3p);
        paidCircle4Label = (TextView) rootView.findViewById(R.id.tv_circle_4p);

        freeCircle1.setSeekModeEnabled(false);
        freeCircle2.setSeekModeEnabled(false);
        freeCircle3.setSeekModeEnabled(false);
        freeCircle4.setSeekModeEnabled(false);

        paidCircle1.setSeekModeEnabled(false);
        paidCircle2.setSeekModeEnabled(false);
        paidCircle3.setSeekModeEnabled(false);
        paidCircle4.setSeekModeEnabled(false);

        // Each circle gets a pair of bar colours, and each paid circle uses the same pair as the
        // free circle with the same number, apart from the first colour of circle four.
        freeCircle1.setBarColor(Color.parseColor("#5da981"), Color.parseColor("#e6cb60"));
        freeCircle2.setBarColor(Color.parseColor("#f867b0"), Color.parseColor("#fe9a69"));
        freeCircle3.setBarColor(Color.parseColor("#3e9bd7"), Color.parseColor("#9c88f1"));
        freeCircle4.setBarColor(Color.parseColor("#59efbc"), Color.parseColor("#59efbc"));

        paidCircle1.setBarColor(Color.parseColor("#5da981"), Color.parseColor("#e6cb60"));
        paidCircle2.setBarColor(Color.parseColor("#f867b0"), Color.parseColor("#fe9a69"));
        paidCircle3.setBarColor(Color.parseColor("#3e9bd7"), Color.parseColor("#9c88f1"));
        paidCircle4.setBarColor(Color.parseColor("#59EDB9"), Color.parseColor("#59efbc"));

        // With auto text size off, the circles keep the text size they were given instead of
        // resizing it to fit.
        freeCircle1.setAutoTextSize(false);
        freeCircle2.setAutoTextSize(false);
        freeCircle3.setAutoTextSize(false);
        freeCircle4.setAutoTextSize(false);

        paidCircle1.setAutoTextSize(false);
        paidCircle2.setAutoTextSize(false);
        paidCircle3.setAutoTextSize(false);
        paidCircle4.setAutoTextSize(false);

        progress1Percent = (TextView) rootView.findViewById(R.id.progress1_per);
        progress2Percent = (TextView) rootView.findViewById(R.id.progress2_per);
        progress3Percent = (TextView) rootView.findViewById(R.id.progress3_per);
        progress4Percent = (TextView) rootView.findViewById(R.id.progress4_per);
        TextView progress1Text = (TextView) rootView.findViewById(R.id.progress1_txt);
        TextView progress2Text = (TextView) rootView.findViewById(R.id.progress2_txt);
        TextView progress3Text = (TextView) rootView.findViewById(R.id.progress3_txt);
        TextView progress4Text = (TextView) rootView.findViewById(R.id.progress4_txt);
        CommonUtil.setViewTypeface(getActivity(), progress1Percent, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS, 1);
        CommonUtil.setViewTypeface(getActivity(), progress2Percent, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS, 1);
        CommonUtil.setViewTypeface(getActivity(), progress3Percent, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS, 1);
        CommonUtil.setViewTypeface(getActivity(), progress4Percent, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS, 1);
        testDescription = (TextView) rootView.findViewById(R.id.test_description);
        // A missing or malformed "centres" value throws, or gives null, and either way centres
        // stays as the empty list it was initialised with. The JSON is parsed twice: once for the
        // null test and once for the value that is kept.
        try {
            Gson gs = new Gson();
            Type listType = new TypeToken<List<CentreItem>>() {
            }.getType();
            String centerId = PreferenceHelper.getString(getActivity(), "centres");
            if (gs.fromJson(centerId, listType) != null) {
                centres = (List) gs.fromJson(centerId, listType);
            }
        } catch (Exception ex) {

        }
        // With exactly one centre the banner shows its name and address, and Glide loads its
        // image, showing the default centre drawable until the image arrives.
        if (centres.size() == 1) {
            bannerLayer.setVisibility(View.VISIBLE);
            bannerCentreAddress.setText(centres.get(0).getAddress());
            bannerCentreName.setText(centres.get(0).getName());
            DrawableTypeRequest<String> stringRequest = Glide.with(getContext()).load(centres.get(0).getImageUrl());
            stringRequest.placeholder(R.drawable.bt_centre_default);
            stringRequest.into(bannerImage);
        } else if (centres.isEmpty()) { // no centre of one's own: the no-centre link and the city search
            noCenterLayer.setVisibility(View.VISIBLE);
            noCenterText.setText(PreferenceHelper.getString(getActivity(), "no_center_text"));
            newCentreLayer.setVisibility(View.VISIBLE);
        }
        // Starts the first request; its reply arrives later in onResult under code 135.
        loadHomeData();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only the settings-resolution code is handled. RESULT_OK calls fetchCurrentLocation again so
     * that updates start now that location is on, while a cancel is only logged and the field
     * stays empty until the user types.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "SETTINGS_GPS", "REQUEST_CHECK_SETTINGS_GPS=" + requestCode);
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS_GPS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "SETTINGS_GPS", "RESULT_OK");
                        fetchCurrentLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "SETTINGS_GPS", "RESULT_CANCELED");
                }
                break;
        }
    }

    /**
     * Reads the current permission state instead of grantResults, so any permission reply starts
     * location when fine location is granted by then.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Check if the only required permission has been granted
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission
                .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fetchCurrentLocation();
        }
    }

    /**
     * A "show_promotional" value of 1 or 2 opens the promotion dialog of that type; any other
     * value shows nothing. The dialog resets the value to 0, so it appears once.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        if (PreferenceHelper.getInt(getActivity(), "show_promotional") == 1)
            showPromotionalDialog(1);
        else if (PreferenceHelper.getInt(getActivity(), "show_promotional") == 2)
            showPromotionalDialog(2);
    }

    /**
     * Shared callback for both request codes, 135 for the dashboard data and 170 for city
     * suggestions. A detached fragment ignores the reply. An empty reply shows an error, shows the
     * reload icon and hides the spinner, whichever request it answers.
     */
    @Override
    public void onResult(String response, int requestCode, boolean success) {
        if (getActivity() == null)
            return;
        if (response.isEmpty()) {
            CommonUtil.showSnackbar(parentScrollView, "Something went wrong");
            reloadImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            return;
        }
        switch (requestCode) {
            // Dashboard reply. The spinner is hidden first, so it goes away even when parsing
            // fails below.
            case 135:
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jobj = new JSONObject(response);
                    // A success reply fills the skill circles; otherwise a "success" of 2 means a
                    // diagnostic test is waiting. The recommendations, notifications and top
                    // scorers are processed in both cases.
                    if (CommonUtil.isSuccessResponse(response)) {
                        // The keys of "skillArr" are read in the order the JSONObject yields them.
                        // The first four fill circles 1 to 4, and any further keys are counted but
                        // ignored. With only two keys, circles 3 and 4 keep whatever they showed
                        // before.
                        if (accountType == 1) {
                            JSONObject skillsBean = jobj.getJSONObject("skillArr");
                            Iterator<String> listKeys = skillsBean.keys();
                            int count = 0;
                            while (listKeys.hasNext()) {
                                String k = listKeys.next();
                                JSONObject valueBean = skillsBean.getJSONObject(k);
                                if (count == 0) {
                                    paidCircle1Label.setText(valueBean.getString("heading"));
                                    // An empty percentage shows "N/A" as plain text with the unit
                                    // hidden. A value such as "72" animates the circle to 72 and
                                    // shows "72%". A value such as "72.5" throws
                                    // NumberFormatException, which the generic catch turns into
                                    // the reload icon.
                                    if (valueBean.getString("percentage").isEmpty()) {
                                        paidCircle1.setText("N/A");
                                        paidCircle1.setUnitVisible(false);
                                        paidCircle1.setTextMode(TextMode.TEXT);
                                    } else {
                                        paidCircle1.setValueAnimated(Integer.parseInt(valueBean.getString("percentage")));
                                        paidCircle1.setText(valueBean.getString("percentage") + "%");
                                    }
                                } else if (count == 1) {
                                    paidCircle2Label.setText(valueBean.getString("heading"));
                                    if (valueBean.getString("percentage").isEmpty()) {
                                        paidCircle2.setText("N/A");
                                        paidCircle2.setUnitVisible(false);
                                        paidCircle2.setTextMode(TextMode.TEXT);
                                    } else {
                                        paidCircle2.setValueAnimated(Integer.parseInt(valueBean.getString("percentage")));
                                        paidCircle2.setText(valueBean.getString("percentage") + "%");
                                    }
                                } else if (count == 2) {
                                    paidCircle3Label.setText(valueBean.getString("heading"));
                                    if (valueBean.getString("percentage").isEmpty()) {
                                        paidCircle3.setText("N/A");
                                        paidCircle3.setUnitVisible(false);
                                        paidCircle3.setTextMode(TextMode.TEXT);
                                    } else {
                                        paidCircle3.setValueAnimated(Integer.parseInt(valueBean.getString("percentage")));
                                        paidCircle3.setText(valueBean.getString("percentage") + "%");
                                    }
                                } else if (count == 3) {
                                    paidCircle4Label.setText(valueBean.getString("heading"));
                                    if (valueBean.getString("percentage").isEmpty()) {
                                        paidCircle4.setText("N/A");
                                        paidCircle4.setUnitVisible(false);
                                        paidCircle4.setTextMode(TextMode.TEXT);

                                    } else {
                                        paidCircle4.setValueAnimated(Integer.parseInt(valueBean.getString("percentage")));
                                        paidCircle4.setText(valueBean.getString("percentage") + "%");
                                    }
                                }
                                count++;
                            }
                        } else {
                            // Same mapping as the paid branch, but for the free circles and their
                            // labels.
                            JSONObject skillsBean = jobj.getJSONObject("skillArr");
                            Iterator<String> listKeys = skillsBean.keys();
                            int count = 0;
                            while (listKeys.hasNext()) {
                                String k = listKeys.next();
                                JSONObject valueBean = skillsBean.getJSONObject(k);
                                if (count == 0) {
                                    freeCircle1Label.setText(valueBean.getString("heading"));
                                    if (valueBean.getString("percentage").isEmpty()) {
                                        freeCircle1.setText("N/A");
                                        freeCircle1.setUnitVisible(false);
                                        freeCircle1.setTextMode(TextMode.TEXT);
                                    } else {
                                        freeCircle1.setValueAnimated(Integer.parseInt(valueBean.getString("percentage")));
                                        freeCircle1.setText(valueBean.getString("percentage") + "%");
                                    }
                                } else if (count == 1) {
                                    freeCircle2Label.setText(valueBean.getString("heading"));
                                    if (valueBean.getString("percentage").isEmpty()) {
                                        freeCircle2.setText("N/A");
                                        freeCircle2.setUnitVisible(false);
                                        freeCircle2.setTextMode(TextMode.TEXT);
                                    } else {
                                        freeCircle2.setValueAnimated(Integer.parseInt(valueBean.getString("percentage")));
                                        freeCircle2.setText(valueBean.getString("percentage") + "%");
                                    }

                                } else if (count == 2) {
                                    freeCircle3Label.setText(valueBean.getString("heading"));
                                    if (valueBean.getString("percentage").isEmpty()) {
                                        freeCircle3.setText("N/A");
                                        freeCircle3.setUnitVisible(false);
                                        freeCircle3.setTextMode(TextMode.TEXT);
                                    } else {
                                        freeCircle3.setValueAnimated(Integer.parseInt(valueBean.getString("percentage")));
                                        freeCircle3.setText(valueBean.getString("percentage") + "%");
                                    }
                                } else if (count == 3) {
                                    freeCircle4Label.setText(valueBean.getString("heading"));
                                    if (valueBean.getString("percentage").isEmpty()) {
                                        freeCircle4.setText("N/A");
                                        freeCircle4.setUnitVisible(false);
                                        freeCircle4.setTextMode(TextMode.TEXT);
                                    } else {
                                        freeCircle4.setValueAnimated(Integer.parseInt(valueBean.getString("percentage")));
                                        freeCircle4.setText(valueBean.getString("percentage") + "%");
                                    }
                                }

                                count++;
                            }
                        }
                        // Only one progress card ends up visible: the paid card for account type
                        // 1, the free card otherwise.
                        if (accountType == 1) updateProgressLayers(true);
                        else freeProgressLayer.setVisibility(View.VISIBLE);
                    } else if (jobj.getInt("success") == 2) {
                        diagnosticLayer.setVisibility(View.VISIBLE);
                        testDescription.setText(jobj.getString("message"));
                        testLang = jobj.getInt("lang");
                        testMock = jobj.getInt("isMock");
                        mainCatId = jobj.getInt("category_id") + "";
                        testId = jobj.getString("test_id");
                        mainCatName = jobj.getString("category_name");
                    }
                    // The recommendations section is shown only when the reply carries this key;
                    // otherwise it stays hidden from loadHomeData.
                    if (jobj.has("recommendations")) {
                        JSONArray jarr = jobj.getJSONArray("recommendations");
                        // Caps the list at three tests: five entries give three, and two entries
                        // give two.
                        int length = 3;
                        if (length > jarr.length())
                            length = jarr.length();
                        recommendations = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            RecommendationItem item = new RecommendationItem();
                            item.setType(2); // a test: its download, then Take Test, Resume or Upload
                            JSONObject job = jarr.getJSONObject(i);
                            item.setTestId(job.getString("testid"));
                            item.setTestName(job.getString("test_name"));
                            item.setDate(job.getString("date"));
                            item.setMonth(job.getString("month"));
                            item.setText(job.getString("text"));
                            item.setStatus(job.getInt("status"));
                            item.setCategoryId(job.getString("category_id"));
                            item.setCatName(job.getString("cat_name"));
                            item.setMock(job.getInt("ismock"));
                            // A missing "is_header" means 0. The optional "analysis_link" and
                            // "lang" keys are set only when present.
                            item.setHeader(job.has("is_header") ? job.getInt("is_header") : 0);
                            if (job.has("analysis_link")) {
                                item.setAnalysisLink(job.getString("analysis_link"));
                            }
                            if (job.has("lang")) {
                                item.setLang(job.getInt("lang"));
                            }
                            // The handle defaults to 1 and is replaced only when the reply has a
                            // "handle" key.
                            item.setHandle(1);
                            if (job.has("handle")) {
                                item.setHandle(job.getInt("handle"));
                            }
                            // Both values are quoted with sqlEscapeString before going into the
                            // filter. It counts the rows in test_json for this test id and the
                            // current user id.
                            String query = "test_id = " + DatabaseUtils.sqlEscapeString(job.getString("testid")) + " AND user_id" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(PreferenceHelper.getString(getActivity(), "beta_id")));
                            int countI = dbHelper.countRows("test_json", query);

                            // Any stored row marks the test as taken and not startable; otherwise
                            // it is startable. Resumable is false on both paths.
                            if (countI > 0) {
                                item.setResumable(false);
                                item.setStartable(false);
                                item.setTaken(true);
                            } else {
                                item.setTaken(false);
                                item.setResumable(false);
                                item.setStartable(true);
                            }
                            recommendations.add(item);
                        }
                        // The challenge-zone entry is always appended, so the list holds between
                        // one and four items and the section is shown whenever the key is present.
                        recommendations.add(ChallengeZoneFactory.createChallengeZone());
                        if (recommendations.size() > 0) {
                            recommendationLayer.setVisibility(View.VISIBLE);
                            recommendAdapter = new ScheduleAdapter(getActivity(), recommendations);
                            recommendList.setAdapter(recommendAdapter);
                            // The list sits inside parentScrollView; its height is set from the
                            // adapter's content after the adapter is attached.
                            CommonUtil.setListViewHeight(recommendList);
                            recommendList.setDividerHeight(0);
                        }
                    }
                    // Runs only when the parsing above finished without an exception; a thrown
                    // exception skips the notifications and the top scorers.
                    loadNotifications();

                    // Every entry becomes a TopScorer shown in a horizontal list. An empty array
                    // leaves the section hidden.
                    if (jobj.has("top_scorers")) {
                        List<TopScorer> topScorers = new ArrayList<>();
                        JSONArray topScorerJsonArray = jobj.getJSONArray("top_scorers");
                        for (int i = 0; i < topScorerJsonArray.length(); i++) {
                            JSONObject jsonObject = topScorerJsonArray.getJSONObject(i);
                            TopScorer topScorer = new TopScorer();
                            topScorer.setName(jsonObject.getString("name"));
                            topScorer.setImage(jsonObject.getString("image"));
                            topScorer.setScore(jsonObject.getString("score"));
                            topScorers.add(topScorer);
                        }
                        if (topScorers.size() > 0) {
                            topScorerLayer.setVisibility(View.VISIBLE);
                            topScorerAdapter = new TopScorerAdapter2(getActivity(), topScorers);
                            topperRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                            topperRecycler.setAdapter(topScorerAdapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.sendErrorReport(getActivity(), requestCode, requestParams, response, e);
                } catch (Exception e2) {
                    reloadImage.setVisibility(View.VISIBLE);
                    e2.printStackTrace();
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Exception at home", "" + e2.toString());
                }
                break;
            // City-search reply: a JSON array whose objects carry name, cid, city, country_id,
            // state_id, lat and long. A missing key throws a JSONException, which leaves cityList
            // cleared and the previous adapter in place.
            case 170:
                try {
                    cityList.clear();
                    if (response.isEmpty()) {
                        CommonUtil.showSnackbar(parentScrollView, "Something went wrong");
                        return;
                    }

                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = jArray.getJSONObject(i);
                        CityItem city = new CityItem();
                        city.setName(jsonObject.getString("name"));
                        city.setPlaceId(jsonObject.getString("cid"));
                        city.setCity(jsonObject.getString("city"));
                        city.setCountryId(jsonObject.getString("country_id"));
                        city.setStateId(jsonObject.getString("state_id"));
                        city.setLatitude(jsonObject.getString("lat"));
                        city.setLongitude(jsonObject.getString("long"));
                        cityList.add(city);
                    }
                    // A new adapter is built for each reply and set on the field. The clear icon
                    // is shown with the clear drawable, replacing the loading image set by the
                    // text watcher.
                    cityAdapter = new CountryAdapter(getContext(), android.R.layout.simple_list_item_1, cityList);
                    cityInput.setAdapter(cityAdapter);
                    clearAllImage.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(Integer.valueOf(R.drawable.places_ic_clear)).into(clearAllImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.showSnackbar(parentScrollView, "Something went wrong");
                    CommonUtil.sendErrorReport(getContext(), 170, requestParams, response, e);
                } catch (Exception e) {
                    CommonUtil.showSnackbar(parentScrollView, "Something went wrong");
                    e.printStackTrace();
                }
                break;
            default:
        }
    }

    /**
     * Holds the task of the most recent city search; each search replaces it.
     */
    private ApiTask citySearchApiTask;

    /**
     * Sends the typed phrase URL-encoded, so "New York" goes out as "New%20York". The reply comes
     * back to onResult under code 170. When offline it closes open dialogs and shows a snackbar
     * instead of sending.
     */
    private void loadCitySuggestions(String query) {
        requestParams = new FormBody.Builder();
        if (NetworkChecker.getInstance(getContext()).isOnline()) {
            citySearchApiTask = new ApiTask();
            String url = "https://cms.examplelearning.example/admin/citySearch.php?format=json&phrase=" + Uri.encode(query);
            citySearchApiTask.configure(getActivity(), url, requestParams, 170, this);
            citySearchApiTask.execute();
        } else {
            CommonUtil.dismissDialogs();
            CommonUtil.showSnackbar(parentScrollView, "Please check your internet connection");
        }
    }

    /**
     * Takes the picked city from cityAdapter, so it relies on the adapter built from the latest
     * 170 reply. Its lat and long strings go through Double.valueOf, which throws
     * NumberFormatException on text that is not a number.
     */
    private AdapterView.OnItemClickListener cityClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CityItem city = cityAdapter.getItem(position);
            final String placeId = city.getPlaceId();
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, " mPlaceArrayAdapter ", "Selected: " + city.getName());
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, " mPlaceArrayAdapter ", "Fetching details for ID: " + city.getPlaceId());
            Double lat = Double.valueOf(city.getLatitude());
            Double lon = Double.valueOf(city.getLongitude());
            clearAllImage.setVisibility(View.VISIBLE);
            // Storing the coordinates and enabling the go button lets a tap send the user to the
            // nearest-centre list. A city with latitude "0" still enables the button, but
            // updateCityField then does nothing.
            latitude = lat;
            longitude = lon;
            updateGoButton(true);
            NetworkMessages.checkAgain = false;
        }
    };

    /**
     * Does nothing unless googleClient is connected and fine location is granted. It then reads
     * the last known fix, asks for high-accuracy updates every 3000 ms with this fragment as
     * listener, so fixes arrive in onLocationChanged, and checks the device settings against that
     * same request.
     */
    private void fetchCurrentLocation() {
        if (googleClient != null && googleClient.isConnected())
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleClient);
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setInterval(3000L);
                locationRequest.setFastestInterval(3000L);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationSettingsRequest.Builder locationSettingsRequestBuilder = new LocationSettingsRequest.Builder();
                locationSettingsRequestBuilder.addLocationRequest(locationRequest);
                // With always-show set, the resolution dialog offers only the choice to turn
                // location on or not.
                locationSettingsRequestBuilder.setAlwaysShow(true);
                LocationServices.FusedLocationApi.requestLocationUpdates(googleClient, locationRequest, this);
                LocationServices.SettingsApi.checkLocationSettings(googleClient, locationSettingsRequestBuilder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {

                    @Override
                    public void onResult(LocationSettingsResult locationSettingsResult) {
                        final Status status = locationSettingsResult.getStatus();
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getMYLocation", "status=" + status);
                        // On SUCCESS the last known fix is read again. RESOLUTION_REQUIRED opens
                        // the system dialog once, and its answer comes back in onActivityResult.
                        // The other codes are only logged.
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getMYLocation", "SUCCESS");
                                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleClient);
                                }
                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getMYLocation", "RESOLUTION_REQUIRED");
                                try {
                                    if (gpsPromptPending) {
                                        gpsPromptPending = false;
                                        status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS_GPS);
                                    }
                                } catch (IntentSender.SendIntentException e) {
                                    // Ignore the error.
                                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getMYLocation", "CANCEL");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getMYLocation", "SETTINGS_CHANGE_UNAVAILABLE");
                                break;
                            case LocationSettingsStatusCodes.CANCELED:
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getMYLocation", " case CANCELED");
                                break;
                        }
                    }
                });
            }
    }

    /**
     * Reacts to every edit of the city field. While online, a trimmed text of up to three
     * characters sends a search and shows a loading image. For example, "Pun" (3) searches, while
     * "Pune" (4) sends nothing and only shows the cross icon. An empty field also sends a search,
     * with an empty phrase.
     */
    private void setupCityWatcher() {
        cityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "watcher", "beforeTextChanged");

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString();
                if (NetworkChecker.getInstance(getContext()).isOnline()) {
                    if (query.trim().length() <= 3) {
                        loadCitySuggestions(query);
                        Glide.with(getContext()).load(Integer.valueOf(R.drawable.load_city1)).into(clearAllImage);
                    } else {
                        clearAllImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.nearest_centre_cross));
                    }
                } else {
                    CommonUtil.dismissDialogs();
                    CommonUtil.showSnackbar(parentScrollView, "Please check your internet connection");
                }
                // Emptying the field, whether by typing or by setText(""), clears the chosen
                // place, so the coordinates never outlive the text.
                if (s.length() == 0) {
                    latitude = 0.0;
                    longitude = 0.0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "watcher", "afterTextChanged");
            }
        });
    }

    /**
     * Acts only when both coordinates are non-zero. The name "NearestCentre" opens the
     * nearest-centre list and then resets the coordinates and the field. Any other name
     * reverse-geocodes the coordinates into the field, which fires the text watcher. Both paths
     * then move the cursor to the end, set the clear icon from the text, store latitude, longitude
     * and today's date in preferences, and drop focus.
     */
    public void updateCityField(String name) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setLocation", "= lat=" + latitude + " long=" + longitude + " city_val=" + name);
        if (latitude != 0.0 && longitude != 0.0) {
            if (goNearestButton != null)
                goNearestButton.setEnabled(true);
            if (name.equalsIgnoreCase("NearestCentre")) {
                // The coordinates and the trimmed field text are passed as strings, together with
                // a flag saying the list was opened from this screen.
                Intent i = new Intent(getActivity(), NearestCentreList.class);
                i.putExtra("latitude", "" + latitude);
                i.putExtra("longitude", "" + longitude);
                i.putExtra("isCameFromDashboard", "1");
                i.putExtra("address", cityInput.getText().toString().trim());
                startActivity(i);
                latitude = 0.0;
                longitude = 0.0;
                cityInput.setText("");
                clearAllImage.setVisibility(View.GONE);
            } else {
                String address = CommonUtil.getAddress(latitude, longitude, getActivity());
                cityInput.setText(address);
                cityNameLength = cityInput.getText().toString().trim().length();
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setLocation", "city_l=" + cityNameLength);
            }
            cityInput.setSelection(cityInput.getText().length());
            if (cityInput != null && !cityInput.getText().toString().trim().isEmpty())
                clearAllImage.setVisibility(View.VISIBLE);
            else clearAllImage.setVisibility(View.GONE);
            PreferenceHelper.putString(getActivity(), "latitude", String.valueOf(latitude));
            PreferenceHelper.putString(getActivity(), "longitude", String.valueOf(longitude));
            String currentDate = CommonUtil.getCurrentDate();
            PreferenceHelper.putString(getActivity(), "today_date", currentDate);
            cityInput.clearFocus();
        }
    }

    /**
     * Switches the go button between its active and disabled look and its enabled state together.
     * setBackground exists from API 16, so older devices use setBackgroundDrawable.
     * goNearestButton must already be bound, which onCreateView does before its first call.
     */
    public void updateGoButton(boolean enabled) {
        if (enabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                goNearestButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.go_btn_shape));
            else goNearestButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.go_btn_shape));
            goNearestButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            goNearestButton.setEnabled(true);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                goNearestButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.go_btn_shape_disable));
            else goNearestButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.go_btn_shape_disable));
            goNearestButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.go_disable_col));
            goNearestButton.setEnabled(false);
        }
    }

    /**
     * Routes taps by view id. The diagnostic, reload and no-centre views are matched through their
     * fields, and the go button, clear icon and notification card through R.id constants.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Needs a network connection. It sends the values kept from the last reply with success 2,
        // then hides the diagnostic card so the same test is not offered twice.
        if (id == diagnosticButton.getId()) {
            if (!CommonUtil.isNetworkAvailable(getActivity())) {
                CommonUtil.showSnackbar(parentScrollView, getString(R.string.no_network));
                return;
            }
            Intent i = new Intent(getActivity(), TestInfo.class);
            i.putExtra("test_id", testId);
            i.putExtra("lang", testLang);
            i.putExtra("isMock", testMock);
            i.putExtra("main_cat_id", mainCatId);
            i.putExtra("came_from_upcoming", 1);
            i.putExtra("no_entry_in_database", true);
            i.putExtra("main_cat_name", mainCatName);
            startActivity(i);
            diagnosticLayer.setVisibility(View.GONE);
        } else if (v.getId() == reloadImage.getId()) {
            loadHomeData();
        } else if (noCenterButton.getId() == v.getId()) {
            String link = PreferenceHelper.getString(getActivity(), "no_center_link");
            Intent noCenterIntent = new Intent(getActivity(), WebLink.class);
            noCenterIntent.putExtra("link", link);
            noCenterIntent.putExtra("header_txt", "BetterThink");
            startActivity(noCenterIntent);
        } else if (v.getId() == R.id.go_nearest_center_btn) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "cccc", "=" + cityInput.getText().toString().trim() + " lat=" + latitude + " long=" + longitude);
            if (NetworkChecker.getInstance(getActivity()).isOnline()) updateCityField("NearestCentre");
            else
                CommonUtil.showSnackbar(parentScrollView, "Please check your internet connection");
        } else if (v.getId() == R.id.clear_all) {
            // Clearing the text also fires the watcher, which zeroes the coordinates again and
            // sends a search with an empty phrase.
            cityInput.setText("");
            latitude = 0.0;
            longitude = 0.0;
            if (cityInput != null && cityInput.getText().toString().trim().isEmpty())
                clearAllImage.setVisibility(View.GONE);
        } else if (v.getId() == R.id.notification_layer) {
            Intent i = new Intent(getActivity(), NotificationActivity.class);
            startActivity(i);
        }
    }

    /**
     * Only the first non-null fix fills the coordinates and calls updateCityField with an empty
     * name, which puts the reverse-geocoded address in the field. Later fixes only replace
     * lastLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;
        if (lastLocation != null) {
            if (firstLocationPending) {
                firstLocationPending = false;
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
                updateCityField("");
            }
        }
    }

    /**
     * Skipped while detached. It hides every data section so nothing stale shows while loading,
     * then posts the stored user id under code 135 and shows the spinner. The reply is handled in
     * onResult, and the reload icon calls this method again.
     */
    public void loadHomeData() {
        if (getActivity() == null)
            return;
        recommendationLayer.setVisibility(View.GONE);
        notificationLayer.setVisibility(View.GONE);
        progressLayer.setVisibility(View.GONE);
        updateProgressLayers(false);
        diagnosticLayer.setVisibility(View.GONE);
        if (NetworkChecker.getInstance(getActivity()).isOnline()) {
            requestParams = new FormBody.Builder();
            requestParams.add("beta_id", PreferenceHelper.getString(getActivity(), "beta_id"));
            // Unlike the city search, this task comes from the application object's createApiTask.
            ApiTask apiTask = BetterThink.getInstance().createApiTask();
            String url = "https://cms.examplelearning.example/apps/betterthink_app/betterthink_app_20.php/mySkils";
            apiTask.configure(getActivity(), url, requestParams, 135, this);
            apiTask.execute();
            diagnosticLayer.setVisibility(View.GONE);
            recommendationLayer.setVisibility(View.GONE);
            notificationLayer.setVisibility(View.GONE);
            progressLayer.setVisibility(View.GONE);
            updateProgressLayers(false);
            diagnosticLayer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadImage.setVisibility(View.GONE);
        } else {
            // the screen's content: on the first load this page is not on the screen yet
            CommonUtil.showSnackbar(getActivity().findViewById(android.R.id.content), getString(R.string.no_network));
            reloadImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only for account type 1. It shows the newest row of the Notifications table whose
     * notification_received_id matches either the stored beta_id or user_id, both passed as bound
     * arguments. In every other case the card is hidden.
     */
    private void loadNotifications() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "checkNotifications", "inside");
        if (accountType == 1) { //Paid user
            String orderBy = "date";
            String whereClause = "notification_received_id"
                    + " = ?" + " or " + "notification_received_id" + " = ?";
            String sql = "select * from " + "Notifications" + " where " + whereClause + " order by " + orderBy + " DESC";
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "NA", "sql=" + sql);
            Cursor cursor = null;
            cursor = dbHelper.rawQuery(sql, new String[]{PreferenceHelper.getString(getActivity(), "beta_id"), PreferenceHelper.getString(getActivity(), "user_id")});
            if (cursor != null && cursor.getCount() > 0) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "checkNotifications", "cursor=" + cursor.getCount());
                cursor.moveToFirst();
                notificationLayer.setVisibility(View.VISIBLE);
                // Reads columns by position, index 2 for the text and index 4 for the date, so
                // this depends on the table's column order. The same date string fills the day
                // view (true) and the month view (false).
                notificationText.setText(cursor.getString(2));
                notificationDateText.setText(CommonUtil.formatDate(cursor.getString(4), true));
                notificationMonthText.setText(CommonUtil.formatDate(cursor.getString(4), false));
                // The cursor is closed on the shown path and on the empty path alike.
                cursor.close();
                return;
            } else {
                if (cursor != null) { //checking to avoid Memory Leak
                    cursor.close();
                }
            }

        }
        notificationLayer.setVisibility(View.GONE);
    }

    /**
     * Resets "show_promotional" to 0 before anything else, so the dialog is not shown again on a
     * later view creation even if it is never closed by a tap. The image is loaded with Glide, as
     * a bitmap, from the "promotion_image" preference.
     */
    private void showPromotionalDialog(final int type) {
        PreferenceHelper.putInt(getActivity(), "show_promotional", 0);
        final Dialog dialog = new Dialog(getActivity());
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promotionDialog = li.inflate(R.layout.promotional_dialog, null);
        ImageView promotionImage = (ImageView) promotionDialog.findViewById(R.id.promotion_image);
        ImageView crossImage = (ImageView) promotionDialog.findViewById(R.id.cross_image);
        DrawableTypeRequest<String> loadRequest = Glide.with(getContext()).load(PreferenceHelper.getString(getActivity(), "promotion_image"));
        loadRequest.asBitmap().into(promotionImage);
        promotionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 opens the stored promotion link in a web view, titled with the stored
                // promotion title or the app name when that title is empty. Type 2 opens the
                // top-winner screen. Either tap closes the dialog.
                switch (type) {
                    case 1:  //Load Link
                        String promotionalLink = PreferenceHelper.getString(getActivity(), "promotion_link");
                        String promotionalTitle = PreferenceHelper.getString(getActivity(), "promotion_title");
                        Intent intent = new Intent(getActivity(), NotificationWebView.class);
                        intent.putExtra("url", promotionalLink);
                        intent.putExtra("title", promotionalTitle.isEmpty() ? "BetterThink" : promotionalTitle);
                        intent.putExtra("fromAnotherActivity", true);
                        getActivity().startActivity(intent);
                        dialog.dismiss();
                        break;
                    case 2: //Load TopperList
                        startActivity(new Intent(getActivity(), TopWinner.class));
                        dialog.dismiss();
                        break;
                }
            }
        });
        crossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do nothing, so only the promotion image or the cross
        // closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(promotionDialog);
        dialog.show();
    }

    //This method will handle visibilities between free layer and paid layer
    private void updateProgressLayers(boolean isPaidUser) {
        // Passing false hides both cards; loadHomeData uses this while loading. The free card is
        // made visible directly in onResult.
        if (isPaidUser) {
            freeProgressLayer.setVisibility(View.GONE);
            paidProgressLayer.setVisibility(View.VISIBLE);
        } else {
            freeProgressLayer.setVisibility(View.GONE);
            paidProgressLayer.setVisibility(View.GONE);
        }
    }
}
