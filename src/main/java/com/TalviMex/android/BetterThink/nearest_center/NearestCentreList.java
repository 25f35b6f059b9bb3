/*
 * Activity that finds rated centres near a location, pages through the server's results, and
 * filters them by course and sort order. The location comes from one of three places: GPS after
 * the location permission is granted, coordinates passed in the launching intent, or a city picked
 * from suggestions that a search request returns once three characters are typed. fetchCentres
 * posts the coordinates, sort, course ids and the next page number. onResult routes each reply by
 * request code (151 centres, 152 map markers, 153 course filters, 170 city suggestions, 172 place
 * details) to code that fills lists and switches between the list, a no-items message and an error
 * layer. The shared fields currentPage, totalPages and isLoading drive endless scrolling, so a new
 * page is requested only after the previous one has been handled. The course dialog loads groups
 * of filters, taken from a database cache when one exists, and turns the checked items into a
 * comma-joined course id string.
 */
package com.TalviMex.android.BetterThink.nearest_center;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.util2.NetworkMessages;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.location.GpsHelper;
import com.TalviMex.android.BetterThink.model.CityItem;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.nearest_center.adapter.CourseListAdapter;
import com.TalviMex.android.BetterThink.nearest_center.adapter.NearestCentreAdapter;
import com.TalviMex.android.BetterThink.nearest_center.adapter.CountryAdapter;
import com.TalviMex.android.BetterThink.nearest_center.filter.FilterSheet;
import com.TalviMex.android.BetterThink.nearest_center.model.CentreInfo;
import com.TalviMex.android.BetterThink.nearest_center.model.CentreMarker;
import com.TalviMex.android.BetterThink.nearest_center.model.CourseSelection;
import com.TalviMex.android.BetterThink.nearest_center.model.CourseTitle;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.appbar.AppBarLayout;

import okhttp3.FormBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, API-result, place-click, centre-action and sort-filter callbacks itself,
 * so every one of them reads and writes the same location, course, sort and paging fields declared
 * below.
 */
public class NearestCentreList extends AppCompatActivity
        implements View.OnClickListener, ApiCallback, com.TalviMex.android.BetterThink.adapter.CountryAdapter.CountryClickListener, NearestCentreAdapter.OnCentreActionListener, FilterSheet.FilterListener {
    /**
     * Header panel that slides up and down with list scrolling; onScrolled and the show/hide
     * animations change its translationY, and the value is saved and restored across recreation.
     */
    LinearLayout advanceLayout;
    RecyclerView centreList, courseList;
    Toolbar toolbar;
    /**
     * Fine and coarse location; requestLocationPermission needs both granted, and the rationale
     * check reads them by index 0 and 1.
     */
    String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    GpsHelper locationHelper;
    TextView retryButton, submitButton, errorTitle, errorMessage, courseText, courseRetryButton, courseErrorTitle, courseErrorMessage,
    courseNoItemText, sortText;
    ImageView clearCityButton, clearCourseButton, networkImage, noNetworkImage, courseNetworkImage;
    /**
     * Recomputed in onScrolled on each downward scroll to tell whether the last loaded item is on
     * screen.
     */
    int firstVisibleItem = 0, totalItemCount = 0, visibleItemCount = 0;
    /**
     * True means the next page may be requested. It is set after a page is parsed or after a
     * failed page is rolled back, and cleared as soon as a scroll triggers a fetch, so one scroll
     * burst sends at most one request.
     */
    boolean isLoading = false;
    /**
     * Sent as the "sort" form field; the empty string means no sort, which is what choosing "All"
     * in onFilterSelected produces.
     */
    String sortOrder = "";
    /**
     * Rebuilt from every city-search (170) reply and bound to a new suggestion adapter.
     */
    ArrayList<CityItem> placeSuggestions = new ArrayList<>();
    private CountryAdapter placeAdapter;
    /**
     * shouldCacheFilters is raised just before a network filter reply is parsed, so parseFilters
     * stores that reply. It stays false when cached JSON is parsed, so the cache is not rewritten.
     * hasCachedFilters and cachedFilters are an in-memory source that loadFilters checks before
     * making a network call.
     */
    private boolean hasCachedFilters = false, shouldCacheFilters = false;
    private String cachedFilters = "";
    /**
     * requestParams is rebuilt by each centre or filter request and is also handed to
     * sendErrorReport along with a failing response; citySearchParams is the empty body of the
     * city search, kept for the same reports.
     */
    FormBody.Builder requestParams, citySearchParams;
    /**
     * Database helper, used here as a key-value cache for the filter JSON.
     */
    private DatabaseManager prefs;

    static {
        new LatLngBounds(new LatLng(37.39816, -122.180831), new LatLng(37.43061, -121.97209));
    }

    /**
     * Callback from FilterSheet; it restarts the listing with the new sort from page 1.
     */
    @Override
    public void onFilterSelected(String filter) {
        // Any casing of "All" clears the sort; any other label is sent to the server unchanged.
        sortOrder = filter.equalsIgnoreCase("All") ? "" : filter;
        actionMenu.close(false);
        advanceLayout.setTranslationY(0);
        // With currentPage at 0, fetchCentres asks for page 1, and onResult 151 clears the
        // previous list before parsing page 1, so the old results are replaced rather than
        // appended to.
        currentPage = 0;
        fetchCentres(latitude, longitude, courseId);
    }

    /**
     * currentPage is the last page requested or parsed, and totalPages is the count the server
     * reports. Example: from 0, fetchCentres asks for page 1; a reply of currentPage 1 and
     * totalPages 3 lets scrolling fetch pages 2 and 3, after which currentPage equals totalPages
     * and paging stops.
     */
    int currentPage = 0, totalPages = 1;
    /**
     * List given to the centre adapter; fetchCentres checks its size to choose between an offline
     * snackbar and the full-screen error layer.
     */
    List<CentreInfo> centres = new ArrayList<>();
    LinearLayoutManager layoutManager;
    private RelativeLayout parentLayout;
    View networkLayer, courseNetworkLayer;
    NearestCentreAdapter centreAdapter;
    CardView searchFab;
    FloatingActionMenu actionMenu;
    /**
     * latitude and longitude both at 0.0 means no location has been chosen. mapLat and mapLng hold
     * the centre picked for directions and are also sent with the map markers in reply 152.
     */
    private double latitude, longitude, mapLat, mapLng;
    /**
     * Comma-joined course codes built by the dialog's submit button; the empty string means no
     * course filter.
     */
    String courseId = "";
    /**
     * "" lets proceedAfterPermission read GPS; "1" comes from the intent together with
     * coordinates; "0" is set when the user clears the city, which stops GPS from refilling the
     * box.
     */
    private String cameFromDashboard = "";
    /**
     * Last vertical scroll offset and last dy from onScrolled; the idle handler reads them to
     * decide whether the header snaps open or shut.
     */
    private int scrollOffset, scrollDirection;
    CourseListAdapter filterAdapter;
    /**
     * Flat list for the course dialog: each group heading entry is followed by that group's
     * selectable entries.
     */
    List<CourseSelection> filterItems = new ArrayList<>();
    private ApiTask citySearchTask;
    AutoCompleteTextView cityInput;
    AlertDialog permissionDialog, courseDialog;
    private TextView noItemText;
    View courseListView;
    LinearLayout courseDialogParent;
    RelativeLayout courseMainLayout;
    CustomTextView courseHeaderText;

    /**
     * Handles a tapped city suggestion: it takes that city's coordinates and runs a fresh centre
     * search.
     */
    private AdapterView.OnItemClickListener onPlaceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final CityItem place = placeAdapter.getItem(position);
            final String placeId = place.getId();
            CommonUtil.logMessage(CommonUtil.LogLevel.e, " mPlaceArrayAdapter ", "Selected: " + place.getName());
            CommonUtil.logMessage(CommonUtil.LogLevel.e, " mPlaceArrayAdapter ", "Fetching details for ID: " + place.getId());
            // Coordinates arrive as strings from reply 170; Double.valueOf throws
            // NumberFormatException if one is not numeric.
            Double lat = Double.valueOf(place.getLatitude());
            Double lng = Double.valueOf(place.getLongitude());
            clearCityButton.setVisibility(View.VISIBLE);
            latitude = lat;
            longitude = lng;
            // Lowered before the new search; parseCentreResponse raises it again once results for
            // a non-zero location arrive.
            NetworkMessages.checkAgain = false;
            // Paging restarts and the list is emptied first, so page 1 of the new city replaces
            // the old results.
            currentPage = 0;
            centreAdapter.centres.clear();
            CommonUtil.hideKeyboard(NearestCentreList.this);
            fetchCentres(latitude, longitude, courseId);
        }
    };

    /**
     * Reacts to the no-internet broadcast, which is registered in onResume and unregistered in
     * onPause. With nothing loaded in the targeted area it shows a full error layer; otherwise it
     * keeps the content and shows a snackbar.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast action is the message text itself, compared without case; it matches
            // the IntentFilter built in onResume.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection")) {
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "here ", "here ");
                ViewGroup snackbarParent;
                // A null courseDialog means the centre list is the target; otherwise the dialog's
                // course list and views are targeted.
                if (courseDialog == null) {
                    // With no centres loaded, the list area is replaced by the error layer and
                    // currentPage goes back to 0, so Try Again (which reaches fetchCentres through
                    // requestLocationPermission) asks for page 1.
                    if (centres.size() <= 0) {
                        currentPage = 0;
                        CommonUtil.dismissDialogs();
                        parentLayout.setVisibility(View.GONE);
                        noItemText.setVisibility(View.GONE);
                        networkLayer.setVisibility(View.VISIBLE);
                        CommonUtil.logMessage(CommonUtil.LogLevel.e, "visible", "= " + networkLayer.getVisibility());
                        networkImage.setImageResource(R.drawable.nonetwork_img);
                        errorTitle.setText("Oops!");
                        errorMessage.setText("Please check your internet connection");
                        retryButton.setText("Try Again");
                        return;
                    }
                    snackbarParent = parentLayout;
                } else {
                    // With no filter entries loaded, the dialog shows its own error layer, and its
                    // Try Again reloads the courses through onClick.
                    if (filterItems.size() <= 0) {
                        CommonUtil.dismissDialogs();
                        courseList.setVisibility(View.GONE);
                        courseHeaderText.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.GONE);
                        courseNetworkLayer.setVisibility(View.VISIBLE);
                        courseNetworkImage.setImageResource(R.drawable.nonetwork_img);
                        courseErrorTitle.setText("Oops!");
                        courseErrorMessage.setText("Please check your internet connection");
                        courseRetryButton.setText("Try Again");
                        courseNoItemText.setVisibility(View.GONE);
                        return;
                    }
                    snackbarParent = courseDialogParent;
                }
                CommonUtil.showNoInternetSnackbar(snackbarParent);
            }
        }
    };

    /**
     * Opens the map for the tapped centre, passing its coordinates and the current course ids in a
     * Bundle under "data"; offline it only shows a snackbar.
     */
    @Override
    public void onDirectionsClick(View view, int position) {
        if (NetworkChecker.getInstance(NearestCentreList.this).isOnline()) {
            mapLat = centreAdapter.centres.get(position).getLatitude();
            mapLng = centreAdapter.centres.get(position).getLongitude();
            Bundle b = new Bundle();
            b.putDouble("latNew", mapLat);
            b.putDouble("lngNew", mapLng);
            b.putString("courseId", courseId);
            Intent i = new Intent(this, NearestCentreMapActivity.class);
            i.putExtra("data", b);
            startActivity(i);
        } else
            CommonUtil.showSnackbar(parentLayout, "Please check your internet connection");
    }

    /**
     * Removes exactly one trailing comma and returns null or empty input unchanged; for example
     * "M1,P2," becomes "M1,P2", "M1" stays the same and "M1,," becomes "M1,".
     */
    public String trimTrailingComma(String str) {
        if (str == null || str.length() <= 0) {
            return str;
        } else if (str.charAt(str.length() - 1) == ',') {
            return str.substring(0, str.length() - 1);
        } else {
            return str;
        }
    }

    /**
     * Request 2 is the app-settings screen opened from the permission dialog, and request 1 is the
     * location request code. For request 2, both result branches end in proceeding with the fix or
     * asking for the permission again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "onActivityResult ", "requestCode " + requestCode + " resultCode " + resultCode);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "here ", "inner");
                    // Only fine location is checked here; if it is granted, the GPS path runs
                    // immediately.
                    if (ContextCompat.checkSelfPermission(this,
                            locationPermissions[0])
                            == PackageManager.PERMISSION_GRANTED) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.e, "if ", "inner");
                        proceedAfterPermission(2);
                        return;
                    } else {
                        ActivityCompat.requestPermissions(this, locationPermissions, 1);

                    }
                    break;
                case 10:
                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "here ", "inner 10 ");
                    // A successful request 10 closes this activity.
                    super.finish();
                    return;

                default:
                    return;

            }
        } else {
            switch (requestCode) {
                case 1:
                    // If the user backs out of request 1 with no centres listed, the prompt to
                    // enter a location is shown instead of an empty screen.
                    if (NearestCentreAdapter.centres == null || NearestCentreAdapter.centres.size() <= 0) {
                        noItemText.setVisibility(View.VISIBLE);
                        noItemText.setText("Please enter location to find nearest centres");
                    }
                    return;

                case 2:
                    ActivityCompat.requestPermissions(this, locationPermissions, 1);
                    break;

                default:
                    return;

            }
        }
        // Reached only when a case ends with break instead of return, which here is request 2 in
        // either result branch.
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "else ", "inner");

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Rebuilds the course dialog from scratch each time. The finally block clears courseDialog
     * even when dismiss throws. All course-dialog fields are then rebound to the new views, so
     * parseFilters, loadFilters and the network receiver update the dialog that is currently
     * showing.
     */
    public void showCourseDialog() {
        try {
            if (courseDialog != null && courseDialog.isShowing()) {
                courseDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            courseDialog = null;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.course_dialog_view, null);
        View title = layout.findViewById(R.id.dialog_view_title);
        courseMainLayout = (RelativeLayout) layout.findViewById(R.id.main_lay);
        CustomTextView tV = (CustomTextView) title
                .findViewById(R.id.dialog_title_text);
        CustomTextView cancelImage = (CustomTextView) title
                .findViewById(R.id.cross_icon);
        cancelImage.setFont(CommonUtil.FontType.ICON_FONT_EXAMPREP, 0);
        tV.setFont(CommonUtil.FontType.OSWALD, Typeface.BOLD);
        courseDialogParent = (LinearLayout) layout.findViewById(R.id.parent);
        courseListView = layout.findViewById(R.id.gk_list);
        noNetworkImage = (ImageView) layout.findViewById(R.id.no_network);

        //network layer
        courseNetworkLayer = layout.findViewById(R.id.network_layer2);
        courseNetworkImage = (ImageView) courseNetworkLayer.findViewById(R.id.imageCourse);
        courseRetryButton = (TextView) courseNetworkLayer.findViewById(R.id.try_againCourse);
        CommonUtil.setViewTypeface(this, courseRetryButton, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        courseErrorTitle = (TextView) courseNetworkLayer.findViewById(R.id.titleCourse);
        courseErrorMessage = (TextView) courseNetworkLayer.findViewById(R.id.messageCourse);
        courseRetryButton.setOnClickListener(this);
        //end network layer
        courseNoItemText = (TextView) layout.findViewById(R.id.no_item_text_new);
        courseNoItemText.setOnClickListener(this);
        submitButton = (TextView) layout.findViewById(R.id.submit);
        courseList = (RecyclerView) courseListView.findViewById(R.id.common_list);
        // On submit, the checked entries are joined in list order into a display string and an id
        // string, and the search restarts from page 1.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                courseDialog.dismiss();
                String tempCourse = "";
                String tempId = "";

                for (int m = 0; m < filterItems.size(); m++) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "check_box ", " ms=" + filterItems.size() + " ss=" + filterItems.get(m).getChecked());
                    // Group headings built in parseFilters never have setChecked called, so the
                    // null check skips entries that carry no flag.
                    if (filterItems.get(m).getChecked() != null && filterItems.get(m).getChecked()) {

                        tempCourse = tempCourse + filterItems.get(m).getName() + ",";
                        tempId = tempId + filterItems.get(m).getCode() + ",";
                        CommonUtil.logMessage(CommonUtil.LogLevel.e, "check_box ", " pos=" + m + " title=" + filterItems.get(m).getName());
                    }
                }

                // Example: checking "Maths" (M1) and "Physics" (P2) gives tempId "M1,P2," and
                // tempCourse "Maths,Physics,", which become "M1,P2" and "Maths,Physics".
                tempId = trimTrailingComma(tempId);
                tempCourse = trimTrailingComma(tempCourse);
                courseId = tempId;
                // An empty selection puts back the placeholder and hides the clear button;
                // courseId then becomes "", meaning all courses.
                if (tempCourse.isEmpty()) {
                    courseText.setText("Select Course");
                    clearCourseButton.setVisibility(View.GONE);
                } else {
                    courseText.setText(tempCourse);
                    clearCourseButton.setVisibility(View.VISIBLE);
                }

                // Emptying the list and resetting the page makes the next fetch load page 1 for
                // the new course set.
                currentPage = 0;
                centreAdapter.centres.clear();
                fetchCentres(latitude, longitude, courseId);
            }
        });
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                courseDialog.dismiss();
            }
        });
        dialogBuilder.setView(layout);
        courseDialog = dialogBuilder.create();
        courseDialog.setCanceledOnTouchOutside(true);
        courseDialog.setCancelable(true);
        courseDialog.show();
        // Called after show, so the loading or error views that loadFilters switches on belong to
        // a dialog already on screen.
        reloadCourses();
    }

    /**
     * Builds the dialog's filter list from a JSON reply, whether cached or from the network. When
     * success is 0, the server's message (run through Html.fromHtml) replaces the list. Otherwise
     * each group adds a heading entry whose CourseTitle has its hint from filterSelection and its
     * title from filterHeading, followed by one unchecked entry per filter with code filterID and
     * name filterName. Example: one group "Level" with filters A and B gives three entries: the
     * heading, A and B.
     */
    private void parseFilters(String response, int code) {

        CommonUtil.logMessage(CommonUtil.LogLevel.e, "return", " return");
        if (response == "problem") {
            CommonUtil.logMessage(CommonUtil.LogLevel.e, "return", " return");
            return;
        } else
            try {
                JSONObject obj = new JSONObject(response);
                filterItems.clear();
                if (obj.getInt("success") == 0) {
                    courseNoItemText.setVisibility(View.VISIBLE);
                    courseMainLayout.setVisibility(View.GONE);
                    courseNoItemText.setText(Html.fromHtml(obj.getString("message")) + "");
                    filterItems.clear();
                    if (filterAdapter != null) filterAdapter.notifyDataSetChanged();

                } else {

                    if (shouldCacheFilters) {
                        // Stores the raw network reply under "filters", so loadFilters can parse
                        // it next time without a request; the flag is then lowered so later parses
                        // leave the cache alone.
                        prefs.setCacheData(7, "filters", response);
                        shouldCacheFilters = false;
                    }
                    courseDialog.show();
                    // Makes the content visible again, since loadFilters hides it while a network
                    // request is in flight.
                    courseDialogParent.setVisibility(View.VISIBLE);
                    courseMainLayout.setVisibility(View.VISIBLE);
                    courseNetworkLayer.setVisibility(View.GONE);
                    filterItems.clear();
                    final JSONArray array = obj.getJSONArray("Filters");
                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "Filter ", "M=" + array.toString());

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        CommonUtil.logMessage(CommonUtil.LogLevel.e, "Filter object ", "M=" + object.toString());

                        CourseTitle title1 = new CourseTitle();
                        title1.setHint(object.getString("filterSelection"));
                        title1.setTitle(object.getString("filterHeading"));
                        CourseSelection filterSelection1 = new CourseSelection();
                        filterSelection1.setDetail(title1);
                        filterItems.add(filterSelection1);
                        JSONArray jsonArray = object.getJSONArray("filters");
                        CommonUtil.logMessage(CommonUtil.LogLevel.e, "filter jarray ", "I=" + jsonArray.toString());
                        for (int y = 0; y < jsonArray.length(); ++y) {
                            JSONObject jsonObject = jsonArray.getJSONObject(y);
                            CourseSelection filterSelection2 = new CourseSelection();
                            CommonUtil.logMessage(CommonUtil.LogLevel.e, "filter jarray ", "fn=" + jsonObject.getString("filterName") + " id=" + jsonObject.getString("filterID"));
                            filterSelection2.setCode(jsonObject.getString("filterID"));
                            filterSelection2.setName(jsonObject.getString("filterName"));
                            filterSelection2.setChecked(false);
                            filterItems.add(filterSelection2);
                        }
                    }
                    // Every parse creates a new adapter whose entries all start unchecked, so
                    // reopening the dialog shows no ticks even when courseId still holds codes.
                    filterAdapter = new CourseListAdapter(this, filterItems);
                    courseList.setAdapter(filterAdapter);

                    courseList.setVisibility(View.VISIBLE);
                    courseNetworkLayer.setVisibility(View.GONE);
                    courseNoItemText.setVisibility(View.GONE);
                    courseList.setLayoutManager(new LinearLayoutManager(this));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "Exception ", "Exception=" + e.toString());
                courseDialogParent.setVisibility(View.GONE);
                courseMainLayout.setVisibility(View.GONE);
                courseNetworkLayer.setVisibility(View.VISIBLE);
                courseNetworkImage.setImageResource(R.drawable.something_wrong);
                courseRetryButton.setText("Retry");
                courseErrorMessage.setText("Please try again.");
                courseErrorTitle.setText("Something went wrong");
                CommonUtil.sendErrorReport(this, code, requestParams, response, e);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "Exception ", "Exception=" + e.toString());
                courseDialogParent.setVisibility(View.GONE);
                courseMainLayout.setVisibility(View.GONE);
                courseNetworkLayer.setVisibility(View.VISIBLE);
                courseNetworkImage.setImageResource(R.drawable.something_wrong);
                courseRetryButton.setText("Retry");
                courseErrorMessage.setText("Please try again.");
                courseErrorTitle.setText("Something went wrong");
            }

    }

    /**
     * Sends the typed text, encoded with Uri.encode, as the search phrase with an empty form body;
     * request code 170 routes the reply to the suggestion parser in onResult. Offline, it only
     * shows a snackbar.
     */
    private void searchCities(String query) {
        citySearchParams = new FormBody.Builder();
        if (NetworkChecker.getInstance(getApplicationContext()).isOnline()) {
            citySearchTask = new ApiTask();
            citySearchTask.configure(this, "https://cms.portal.example/admin/citySearch.php?format=json&phrase=" + Uri.encode(query), citySearchParams, 170, this);
            citySearchTask.execute();
        } else {
            CommonUtil.dismissDialogs();
            CommonUtil.showSnackbar(parentLayout, "Please check your internet connection");
        }
    }

    /**
     * Decides where the coordinates come from. With code 2 and cameFromDashboard "", a GPS fix is
     * read. Any other combination reuses the stored coordinates, for example from the intent or
     * from a picked city. A fix of exactly 0.0 in both values is treated as unavailable and shows
     * the enter-location prompt.
     */
    private void proceedAfterPermission(int code) {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "proceedAfterPermission ", " code " + code);
        if (cameFromDashboard.equalsIgnoreCase("") && code == 2) {
            locationHelper = new GpsHelper(this);
            if (locationHelper.hasLocation()) {

                latitude = locationHelper.getLatitude();
                longitude = locationHelper.getLongitude();
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "GPS ", "latitude " + latitude + " longitude " + longitude);
                if (latitude != 0.0 && longitude != 0.0) {
                    CommonUtil.hideKeyboard(NearestCentreList.this);
                    // Reverse-geocodes the fix; the address fills the box only when the user has
                    // typed nothing, so typed text is not overwritten.
                    String place = CommonUtil.getAddress(latitude, longitude, this);
                    // An empty place (no geocoder) would reach the text watcher and clear the fix
                    if (cityInput != null && cityInput.getText().toString().trim().isEmpty() && !TextUtils.isEmpty(place)) {
                        // This setText runs locationWatcher, which starts a city search if the
                        // trimmed address happens to be exactly three characters long.
                        cityInput.setText(place);
                        cityInput.requestFocus(cityInput.getText().toString().length());
                        clearCityButton.setVisibility(View.VISIBLE);
                        clearCityButton.setImageDrawable(ContextCompat.getDrawable(NearestCentreList.this, R.drawable.nearest_centre_cross));
                    } else {
                        Glide.with(NearestCentreList.this)
                                .load(R.drawable.load_city1)
                                .into(clearCityButton);
                    }
                    clearCityButton.setImageDrawable(ContextCompat.getDrawable(NearestCentreList.this, R.drawable.nearest_centre_cross));
                    // Fetches for the GPS fix with the current course filter; the page number is
                    // whatever currentPage holds plus one.
                    fetchCentres(latitude, longitude, courseId);

                } else {
                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "GPS Location", "if Not Available");
                    noItemText.setVisibility(View.VISIBLE);
                    noItemText.setText("Please enter location to find nearest centres");
                }
            } else {
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "GPS Location", "else Not Available");
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText("Please enter location to find nearest centres");
            }

        } else {
            // Here the stored coordinates came from the intent or from an earlier pick; zero means
            // none were ever set.
            if (latitude != 0.0 && longitude != 0.0) {
                CommonUtil.hideKeyboard(this);
                fetchCentres(latitude, longitude, courseId);
            } else {
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "GPS Location", " Not Available");
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText("Please enter location to find nearest centres");
            }
        }
    }

    /**
     * Dispatches clicks from the city and course clear buttons, the retry views, the course field
     * and the sort card.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_all:
                // "0" stops proceedAfterPermission from refilling the box from GPS, and zeroing
                // the coordinates keeps any fetch from using the old place.
                cameFromDashboard = "0";
                // Clearing the text also runs locationWatcher's empty-text branch, which resets
                // the location and paging and calls requestLocationPermission.
                cityInput.setText("");
                latitude = 0;
                longitude = 0;
                cityInput.clearFocus();
                CommonUtil.hideKeyboard(this);
                clearCityButton.setVisibility(View.GONE);
                currentPage = 0;
                centreList.setVisibility(View.GONE);
                centreAdapter.centres.clear();

            case R.id.try_again:
                requestLocationPermission();
                break;
            case R.id.courseEdit:
                showCourseDialog();
                break;
            // Clears the course filter and fetches page 1 for all courses at the current location.
            case R.id.clear_all_course:
                clearCourseButton.setVisibility(View.GONE);
                courseId = "";
                courseText.setText("Select Course");
                currentPage = 0;
                centreList.setVisibility(View.GONE);
                centreAdapter.centres.clear();
                fetchCentres(latitude, longitude, courseId);
                break;
            // Opens the sort sheet with the current choice; the selection comes back through
            // onFilterSelected.
            case R.id.fab_button:
                new FilterSheet(this, this, sortOrder).show();
                break;
            // The dialog's no-items text and its retry button both load the course filters again.
            case R.id.no_item_text_new:
            case R.id.try_againCourse:
                reloadCourses();
                break;
            default:
                break;
        }
    }

    /**
     * Empties the filter entries and loads them again from the cache or the network through
     * loadFilters.
     */
    public void reloadCourses() {
        filterItems.clear();
        if (filterItems.size() == 0) loadFilters();
    }

    /**
     * Watches the city box for searches and for clearing.
     */
    private TextWatcher locationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String inputText = s.toString();
            if (NetworkChecker.getInstance(getApplicationContext()).isOnline()) {
                // A search fires only when the trimmed text is exactly three characters long.
                // Typing "Del" sends one; "Delh" does not; deleting back to "Del" sends another.
                // The threshold makes the dropdown appear from three characters, and the loading
                // image stays until reply 170 swaps in the cross.
                if (inputText.trim().length() == 3) {
                    searchCities(inputText);
                    cityInput.setThreshold(3);
                    Glide.with(NearestCentreList.this)
                            .load(R.drawable.load_city1)
                            .into(clearCityButton);
                } else {
                    clearCityButton.setImageDrawable(ContextCompat.getDrawable(NearestCentreList.this, R.drawable.nearest_centre_cross));
                }
            } else {
                // Offline, every keystroke shows the no-internet snackbar.
                CommonUtil.dismissDialogs();
                CommonUtil.showSnackbar(parentLayout, "Please check your internet connection");
            }
            // An emptied box resets the location and paging, and disables the sort card.
            // cameFromDashboard is set to "0" and the coordinates to 0 first, so when the
            // permission is already granted, requestLocationPermission ends in
            // proceedAfterPermission's fallback and shows the enter-location prompt instead of
            // reading GPS.
            if (s.length() == 0) {
                NetworkMessages.checkAgain = false;
                clearCityButton.setVisibility(View.GONE);
                cameFromDashboard = "0";
                latitude = 0;
                longitude = 0;
                clearCityButton.setVisibility(View.GONE);
                currentPage = 0;
                centreList.setVisibility(View.GONE);
                centreAdapter.centres.clear();
                requestLocationPermission();
                setSearchCardEnabled(2);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Binds the views and the centre adapter, restores the header and list scroll state, and
     * attaches the listeners. It then reads the coordinates and address from the intent.
     * requestLocationPermission runs last, so every view it may touch already exists when a fetch
     * starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_nearestcentre);
        prefs = CommonUtil.getDatabase(this);
        advanceLayout = (AppBarLayout) findViewById(R.id.appbar);
        toolbar = (Toolbar) findViewById(R.id.toolbarNearestCentre);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Nearest Best Rated Centres");

        parentLayout = (RelativeLayout) findViewById(R.id.parent);

        final RelativeLayout courseLayer = (RelativeLayout) findViewById(R.id.course_layer);
        cityInput = (AutoCompleteTextView) findViewById(R.id.city);
        clearCityButton = (ImageView) findViewById(R.id.clear_all);
        clearCourseButton = (ImageView) findViewById(R.id.clear_all_course);
        courseText = (TextView) findViewById(R.id.courseEdit);
        advanceLayout = (LinearLayout) findViewById(R.id.advanceLinear);
        noItemText = (TextView) findViewById(R.id.no_item_text);
        networkLayer = findViewById(R.id.network_layer2);
        networkImage = (ImageView) networkLayer.findViewById(R.id.image);
        retryButton = (TextView) networkLayer.findViewById(R.id.try_again);

        CommonUtil.setViewTypeface(this, retryButton, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);

        errorTitle = (TextView) networkLayer.findViewById(R.id.title);
        errorMessage = (TextView) networkLayer.findViewById(R.id.message);
        centreList = (RecyclerView) findViewById(R.id.centerList);
        // The adapter is attached to the RecyclerView only when page 1 is parsed, together with
        // the layout manager and scroll listener.
        centreAdapter = new NearestCentreAdapter(this, centres);
        layoutManager = new LinearLayoutManager(this);
        actionMenu = (FloatingActionMenu) findViewById(R.id.menu);
        searchFab = (CardView) findViewById(R.id.fab_button);
        sortText = (TextView) findViewById(R.id.sort_txt);
        ImageView sortImg = (ImageView) findViewById(R.id.sort_ic);
        CommonUtil.setViewTypeface(this, sortText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);

        searchFab.setOnClickListener(this);
        // The sort card starts disabled; parseCentreResponse enables it only once centres are
        // listed for a real location.
        setSearchCardEnabled(2);
        final View dimLayer = findViewById(R.id.dim_layer);

        // Restores the header offset, the scroll fields and the list position, using the keys
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                advanceLayout.setTranslationY(savedInstanceState.getFloat("state-toolbar-translation-y"));
            scrollOffset = savedInstanceState.getInt("state-vertical-offset");
            scrollDirection = savedInstanceState.getInt("state-scrolling-direction");
            layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable("state-recycler-view"));
        }
        cityInput.setOnItemClickListener(onPlaceClickListener);
        retryButton.setOnClickListener(this);
        clearCityButton.setOnClickListener(this);
        clearCourseButton.setOnClickListener(this);
        // Touching the box hides the prompt; returning false lets the normal focus and typing go
        // ahead.
        cityInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (noItemText.getVisibility() == View.VISIBLE)
                    noItemText.setVisibility(View.GONE);
                return false;
            }
        });

        cityInput.addTextChangedListener(locationWatcher);

        // An intent with "isCameFromDashboard" set to "1" carries latitude, longitude and an
        // address as strings. Double.parseDouble throws if either coordinate is missing or not
        // numeric.
        if (getIntent().hasExtra("isCameFromDashboard")) {
            CommonUtil.logMessage(CommonUtil.LogLevel.e, "came from", "dashboardtrue");
            cameFromDashboard = getIntent().getStringExtra("isCameFromDashboard");

            if (cameFromDashboard.equalsIgnoreCase("1")) {
                latitude = Double.parseDouble(getIntent().getStringExtra("latitude"));
                longitude = Double.parseDouble(getIntent().getStringExtra("longitude"));
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "came from", "dashboardtrue" + "lat=" + latitude + " long=" + longitude);
                String adrs = getIntent().getStringExtra("address");
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "came from dash", "address=" + adrs);
                // The watcher is already registered, so this setText runs it: an empty address
                // takes its reset branch, and a three-character address starts a search.
                cityInput.setText(adrs);
                if (cityInput != null && !cityInput.getText().toString().trim().isEmpty())
                    clearCityButton.setVisibility(View.VISIBLE);
                else
                    clearCityButton.setVisibility(View.GONE);

                cityInput.requestFocus();


            }

        }


        // With the permission granted and cameFromDashboard "1", this goes straight to fetching
        // page 1 for the intent's coordinates.
        requestLocationPermission();
        courseText.setOnClickListener(this);
    }//onCreate

    /**
     * Flag 1 enables the sort card in the logo colour, flag 2 disables it in grey, and any other
     * value changes nothing.
     */
    private void setSearchCardEnabled(int flag) {
        switch (flag) {
            case 1:
                searchFab.setCardBackgroundColor(ContextCompat.getColor(this, R.color.logoColor));
                searchFab.setEnabled(true);
                break;
            case 2:
                searchFab.setCardBackgroundColor(ContextCompat.getColor(this, R.color.coleee));
                searchFab.setEnabled(false);
                break;
            default:
                break;
        }

    }

    /**
     * Slides the header fully back into view over 180 ms at constant speed.
     */
    private void showAdvanceLayout(int offset) {
        advanceLayout.animate()
                .translationY(0)
                .setInterpolator(new LinearInterpolator())
                .setDuration(180)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }
                });
    }

    /**
     * Slides the header up by its own height over 180 ms at constant speed, hiding it.
     */
    private void hideAdvanceLayout() {
        advanceLayout.animate()
                .translationY(-advanceLayout.getHeight())
                .setInterpolator(new LinearInterpolator())
                .setDuration(180)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
    }

    /**
     * Needs both location permissions. If both are held, it continues into proceedAfterPermission.
     * Otherwise it asks for them with request code 1, answered in onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        if ((ContextCompat.checkSelfPermission(this,
                locationPermissions[0])
                == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this,
                locationPermissions[1])
                == PackageManager.PERMISSION_GRANTED)) {
            CommonUtil.hideKeyboard(this);
            CommonUtil.logMessage(CommonUtil.LogLevel.e, "Call ", "else aa gyi");
            proceedAfterPermission(2);
        } else {
            CommonUtil.logMessage(CommonUtil.LogLevel.e, "Call ", "if aa gyi");
            ActivityCompat.requestPermissions(this, locationPermissions, 1);
        }
    }

    /**
     * Requests the next page of centres (request code 151) for the given point, sort and course
     * ids. currentPage is pre-incremented, so the page sent is one past the last one. Offline,
     * with centres already shown, the increment is undone and isLoading re-armed, so the next
     * scroll to the bottom retries the same page. With nothing shown, it displays the full error
     * layer and resets to page 0.
     */
    public void fetchCentres(double latitude, double longitude, final String course) {
        CommonUtil.hideKeyboard(this);
        requestParams = new FormBody.Builder();
        requestParams.add("lat", "" + latitude);
        requestParams.add("lng", "" + longitude);
        requestParams.add("sort", "" + sortOrder);
        requestParams.add("course_id", "" + course);
        requestParams.add("current_page", "" + (++currentPage));

        if (NetworkChecker.getInstance(this).isOnline()) {
            ApiTask apiTask = BetterThink.getInstance().createApiTask();
            apiTask.configure(this, "https://portal.example/api/api_init.php?api=centerListing&action=center_listing", requestParams, 151, this);
            parentLayout.setVisibility(View.VISIBLE);
            networkLayer.setVisibility(View.GONE);
            // On page 1 the list is hidden until the reply replaces it; later pages keep the
            // loaded rows visible under the loading dialog.
            if (currentPage == 1) centreList.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            CommonUtil.showLoading(this, apiTask, "Please wait...", false, false);
            apiTask.execute();
        } else {
            if (centres.size() > 0) {

                CommonUtil.logMessage(CommonUtil.LogLevel.e, "pos", "if");
                currentPage--;
                isLoading = true;
                CommonUtil.showNoInternetSnackbar(parentLayout);
            } else {

                CommonUtil.logMessage(CommonUtil.LogLevel.e, "pos", "else");
                currentPage = 0;
                parentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                errorTitle.setText("Oops!");
                errorMessage.setText("Please check your internet connection");
                retryButton.setText("Try Again");
            }

        }

    }

    /**
     * Opens the profile of the tapped centre; its id comes from statusText, which
     * parseCentreResponse fills from "centerID".
     */
    @Override
    public void onItemClick2(View view, int i) {
        Intent intent = new Intent(NearestCentreList.this, NearestCentreProfile.class);
        intent.putExtra("centre_id", NearestCentreAdapter.centres.get(i).getStatusText());
        startActivity(intent);

    }

    /**
     * Loads the dialog's filters, using the database cache first and parsing it without
     * re-caching. With no cache, an online device uses the in-memory copy if hasCachedFilters is
     * set, otherwise it requests code 153 and hides the dialog content while loading. Offline, the
     * dialog shows its error layer.
     */
    private void loadFilters() {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "loadData=", "loadData");
        filterItems.clear();
        String cachedJson = prefs.getCacheData("filters");
        if (!TextUtils.isEmpty(cachedJson)) {
            shouldCacheFilters = false;
            parseFilters(cachedJson, 153);
        } else {
            requestParams = new FormBody.Builder();
            if (NetworkChecker.getInstance(this).isOnline()) {
                if (hasCachedFilters) {
                    parseFilters(cachedFilters, 153);
                } else {
                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "isConnectedToInternet=", "true");

                    ApiTask apiTask = BetterThink.getInstance().createApiTask();
                    apiTask.configure(this, "https://portal.example/api/api_init.php?api=filter&action=filters", requestParams, 153, this);
                    courseDialogParent.setVisibility(View.GONE);
                    courseMainLayout.setVisibility(View.GONE);
                    noNetworkImage.setVisibility(View.GONE);
                    courseNetworkLayer.setVisibility(View.GONE);
                    CommonUtil.showLoading(this, apiTask, "loading", false, false);
                    apiTask.execute();
                }

            } else {
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "isConnectedToInternet=", "false");

                courseDialogParent.setVisibility(View.GONE);
                courseMainLayout.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                courseNetworkLayer.setVisibility(View.VISIBLE);
                courseNetworkImage.setImageResource(R.drawable.nonetwork_img);
                courseErrorTitle.setText("Oops!");
                courseErrorMessage.setText("Please check your internet connection");
                courseRetryButton.setText("Try Again");
            }

        }
    }

    /**
     * Routes every ApiTask reply by its request code; the success flag is not read, and each
     * branch uses only whether the response text is empty.
     */
    @Override
    public void onResult(String response, int requestCode, boolean success) {
        switch (requestCode) {
            case 151://CenterList

                if (!response.isEmpty()) {
                    parentLayout.setVisibility(View.VISIBLE);
                    networkLayer.setVisibility(View.GONE);
                    // A non-empty page 1 empties the adapter's list first, so a new search
                    // replaces the rows instead of adding to them.
                    if (currentPage == 1) {
                        if (centreAdapter != null && NearestCentreAdapter.centres != null) {
                            NearestCentreAdapter.centres.clear();
                        }
                    }
                    CommonUtil.dismissDialogs();
                    parseCentreResponse(requestCode, response);
                } else {
                    // An empty page 1 shows the full error layer. An empty later page rolls back:
                    // for example, a failed page 3 sets currentPage from 3 to 2 and re-arms
                    // isLoading, so the next scroll to the bottom asks for page 3 again.
                    if (currentPage == 1) {
                        CommonUtil.dismissDialogs();
                        networkLayer.setVisibility(View.VISIBLE);
                        networkImage.setImageResource(R.drawable.something_wrong);
                        retryButton.setText("Retry");
                        errorMessage.setText("Please try again.");
                        errorTitle.setText("Something went wrong");
                        parentLayout.setVisibility(View.GONE);
                    } else {
                        CommonUtil.dismissDialogs();
                        currentPage--;
                        isLoading = true;
                        CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                    }
                }

                break;
            // Builds one map marker per centre (centerID as label, client_id as info, mapPin as
            // snippet) and opens the map with the marker list serialized in the "data" Bundle,
            // together with mapLat and mapLng.
            case 152:
                if (!response.toString().isEmpty()) {
                    parentLayout.setVisibility(View.VISIBLE);
                    networkLayer.setVisibility(View.GONE);
                    try {

                        JSONObject object = new JSONObject(response);
                        if (object.getInt("success") == 0) {
                            CommonUtil.showShortToast(NearestCentreList.this, object.getString("message"));
                        } else {
                            JSONArray centerArray = object.getJSONArray("centres");
                            for (int k = 0; k < centerArray.length(); k++) {
                                JSONObject obj = centerArray.getJSONObject(k);
                                CentreMarker info = new CentreMarker();
                                info.setTitle(obj.getString("name"));
                                info.setLabel(obj.getString("centerID"));
                                info.setInfo(obj.getString("client_id"));
                                info.setLatitude(obj.getDouble("lat"));
                                info.setLongitude(obj.getDouble("lng"));
                                info.setSnippet(obj.getString("mapPin"));
                                mapMarkers.add(info);
                            }
                            Bundle b = new Bundle();
                            b.putSerializable("list", (Serializable) mapMarkers);
                            b.putDouble("latNew", mapLat);
                            b.putDouble("lngNew", mapLng);
                            Intent i = new Intent(this, NearestCentreMapActivity.class);
                            i.putExtra("data", b);
                            startActivity(i);
                        }
                        CommonUtil.dismissDialogs();

                    } catch (JSONException e) {
                        CommonUtil.sendErrorReport(this, requestCode, requestParams, response, e);
                        CommonUtil.logMessage(CommonUtil.LogLevel.e, "setResultMap ", "Exception " + e.toString());

                    } catch (Exception e) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.e, "setResultMap ", "Exception " + e.toString());

                    }
                } else {
                    CommonUtil.dismissDialogs();
                    networkLayer.setVisibility(View.VISIBLE);
                    networkImage.setImageResource(R.drawable.something_wrong);
                    retryButton.setText("Retry");
                    errorMessage.setText("Please try again.");
                    errorTitle.setText("Something went wrong");
                    parentLayout.setVisibility(View.GONE);
                }
                break;
            // A non-empty filter reply is marked for caching before parsing, so only replies that
            // came from the network reach the database.
            case 153://Filters
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "result=", "=" + response);
                CommonUtil.dismissDialogs();
                if (!response.isEmpty()) {
                    shouldCacheFilters = true;
                    parseFilters(response, requestCode);
                } else {
                    // An empty reply shows the error layer inside the dialog, with a Retry button
                    // that calls reloadCourses.
                    if (filterItems.size() > 0)
                        courseList.setVisibility(View.GONE);
                    courseDialogParent.setVisibility(View.VISIBLE);
                    courseMainLayout.setVisibility(View.VISIBLE);
                    CommonUtil.dismissDialogs();
                    courseNetworkLayer.setVisibility(View.VISIBLE);
                    courseNetworkImage.setImageResource(R.drawable.something_wrong);
                    courseRetryButton.setText("Retry");
                    courseErrorMessage.setText("Please try again.");
                    courseErrorTitle.setText("Something went wrong");

                }

                break;

            // Parses the city-search array into suggestions; each item's coordinates are kept as
            // strings from "lat" and "long" until a suggestion is picked.
            case 170:

                try {
                    placeSuggestions.clear();
                    if (!response.isEmpty()) {
                        JSONArray jsonArray = new JSONArray(response);

                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject obj = jsonArray.getJSONObject(k);
                            CityItem cityItem = new CityItem();
                            cityItem.setName(obj.getString("name"));
                            cityItem.setId(obj.getString("cid"));
                            cityItem.setCity(obj.getString("city"));
                            cityItem.setCountryId(obj.getString("country_id"));
                            cityItem.setStateId(obj.getString("state_id"));
                            cityItem.setLatitude(obj.getString("lat"));
                            cityItem.setLongitude(obj.getString("long"));
                            placeSuggestions.add(cityItem);

                        }

                        // A new adapter replaces the old suggestions in the dropdown; the cross
                        // image then replaces the loading image that the watcher showed.
                        placeAdapter = new CountryAdapter(
                                this, android.R.layout.simple_list_item_1,
                                placeSuggestions);
                        cityInput.setAdapter(placeAdapter);
                        clearCityButton.setVisibility(View.VISIBLE);
                        Glide.with(NearestCentreList.this)
                                .load(R.drawable.nearest_centre_cross)
                                .into(clearCityButton);

                    } else {
                        CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                    CommonUtil.sendErrorReport(this, requestCode, citySearchParams, response, e);
                } catch (Exception e) {
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                    e.printStackTrace();
                }


                break;
            // Reads a place-details reply with a status of "OK". Its result.address_components
            // entries are matched on their first type only, and result.geometry.location supplies
            // the coordinates for a fresh page-1 search.
            case 172:
                try {
                    if (!response.isEmpty()) {

                        JSONObject resultJSONObject = new JSONObject(response);
                        if (resultJSONObject.has("status")) {
                            String statusString = resultJSONObject.getString("status");
                            if (statusString.equalsIgnoreCase("OK")) {
                                JSONObject resultJsonObject = resultJSONObject.getJSONObject("result");
                                JSONArray addressComponentJsonArray = resultJsonObject.getJSONArray("address_components");
                                String localityString = "", cityString = "", countryString = "";
                                for (int i = 0; i < addressComponentJsonArray.length(); i++) {
                                    if (addressComponentJsonArray.getJSONObject(i).getJSONArray("types").getString(0).contentEquals("locality")) {
                                        localityString = addressComponentJsonArray.getJSONObject(i).getString("long_name");
                                    }
                                    if (addressComponentJsonArray.getJSONObject(i).getJSONArray("types").getString(0).contentEquals("administrative_area_level_1")) {
                                        cityString = addressComponentJsonArray.getJSONObject(i).getString("long_name");
                                    }
                                    if (addressComponentJsonArray.getJSONObject(i).getJSONArray("types").getString(0).contentEquals("country")) {
                                        countryString = addressComponentJsonArray.getJSONObject(i).getString("long_name");
                                    }

                                }

                                JSONObject locationJsonObject = resultJSONObject.getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
                                Double lat = locationJsonObject.getDouble("lat");
                                Double lng = locationJsonObject.getDouble("lng");


                                clearCityButton.setVisibility(View.VISIBLE);
                                latitude = lat;
                                longitude = lng;

                                NetworkMessages.checkAgain = false;
                                // Paging restarts and the list is emptied so page 1 for this place
                                // replaces the old rows.
                                currentPage = 0;
                                centreAdapter.centres.clear();
                                CommonUtil.hideKeyboard(NearestCentreList.this);
                                fetchCentres(latitude, longitude, courseId);
                            }

                        }


                    } else {
                        CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                    CommonUtil.sendErrorReport(this, 118, citySearchParams, response, e);
                } catch (Exception e) {
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Markers for the map view; reply 152 appends to this list before it is sent to
     * NearestCentreMapActivity.
     */
    List<CentreMarker> mapMarkers = new ArrayList<>();

    /**
     * Handles a centre page. When success is 0, it hides the list, disables sorting and shows the
     * server's message. Otherwise it takes totalPages and currentPage from the server, overwriting
     * the local counter, and appends each centre to the adapter's list. It ends by attaching the
     * list on page 1 or refreshing it on later pages, then re-arms isLoading.
     */
    private void parseCentreResponse(int code, String response) {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "Exception at NotesFragment ", "setResult");
        try {
            CommonUtil.logMessage(CommonUtil.LogLevel.e, "try ", "setResult");

            JSONObject obj = new JSONObject(response);
            if (obj.getInt("success") == 0) {
                centreList.setVisibility(View.GONE);
                setSearchCardEnabled(2);
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText(obj.getString("message"));
                return;

            } else {
                totalPages = obj.getInt("totalPages");
                currentPage = obj.getInt("currentPage");
                JSONArray centerArray = obj.getJSONArray("centres");
                // Sorting makes sense only for a real location with at least one result, so the
                // card is enabled just in that case.
                if (latitude != 0.0 && longitude != 0.0 && centerArray.length() > 0)
                    setSearchCardEnabled(1);
                else
                    setSearchCardEnabled(2);
                NetworkMessages.checkAgain = (latitude != 0.0 && longitude != 0.0);

                for (int i = 0; i < centerArray.length(); i++) {
                    JSONObject centerObj = centerArray.getJSONObject(i);
                    CentreInfo info = new CentreInfo();
                    info.setName(centerObj.getString("name"));
                    info.setAddress(centerObj.getString("address"));
                    // Mapping of fields: "city" goes to note, "centerID" to statusText (read by
                    // onItemClick2), "client_id" to extra, and a missing "poweredBy" becomes "".
                    info.setNote(centerObj.getString("city"));
                    info.setStatusText(centerObj.getString("centerID"));
                    info.setExtra(centerObj.getString("client_id"));
                    info.setDistance(centerObj.getString("distance"));
                    info.setPoweredBy(centerObj.has("poweredBy") ? centerObj.getString("poweredBy") : "");
                    info.setRating(centerObj.getString("rating"));
                    info.setImageUrl(centerObj.getString("centreImage"));
                    info.setLongitude(centerObj.getDouble("longitude"));
                    info.setLatitude(centerObj.getDouble("lat"));
                    info.setShareLink(centerObj.getString("shareLink"));
                    info.setShareText(centerObj.getString("shareText"));
                    info.setFeatured(centerObj.getInt("is_premium"));
                    info.setTerminated(centerObj.getInt("is_terminated"));
                    info.setTiming(centerObj.getString("display_text"));
                    NearestCentreAdapter.centres.add(info);
                }
            }
            try {
                // Page 1 attaches the layout manager, adapter, action listener and scroll
                // listener; later pages only notify the existing adapter.
                if (currentPage == 1) {
                    centreList.setLayoutManager(layoutManager);
                    centreList.setAdapter(centreAdapter);
                    centreAdapter.setListener(this);
                    centreList.addOnScrollListener(scrollListener);
                    centreList.setVisibility(View.VISIBLE);
                } else {
                    centreAdapter.notifyDataSetChanged();
                }
                // Re-arms endless scrolling now that this page is in the list.
                isLoading = true;
                noItemText.setVisibility(View.GONE);
            } catch (Exception ex) {
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "excep=", ex.toString());

                ex.printStackTrace();
            }
        } catch (JSONException e) {
            CommonUtil.sendErrorReport(this, code, requestParams, response, e);
            CommonUtil.logMessage(CommonUtil.LogLevel.e, " Parseing ", "exception " + e.toString());
            if (centreList.getVisibility() != View.VISIBLE) {
                currentPage = 0;
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.something_wrong);
                retryButton.setText("Retry");
                errorMessage.setText("Please try again.");
                errorTitle.setText("Something went wrong");
                parentLayout.setVisibility(View.GONE);
            } else {
                CommonUtil.showSnackbar(parentLayout, "Something went wrong");
            }
        } catch (Exception e) {

            CommonUtil.logMessage(CommonUtil.LogLevel.e, " Parseing ", "exception " + e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lifecycle changes
     */
    @Override
    protected void onResume() {
        // Starts listening for the no-internet broadcast while the screen is visible and logs a
        // screen-view event.
        super.onResume();
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection"));
        BetterThink.getInstance().logItemEvent("Nearest Centre List");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // exception is caught and printed instead of crashing onPause.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the header offset, the scroll fields and the layout manager state under the keys that
     * onCreate restores; any exception is printed and the save is skipped.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                outState.putFloat("state-toolbar-translation-y", advanceLayout.getTranslationY());
                outState.putInt("state-vertical-offset", scrollOffset);
                outState.putInt("state-scrolling-direction", scrollDirection);
                outState.putParcelable("state-recycler-view", layoutManager.onSaveInstanceState());
            }
            super.onSaveInstanceState(outState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the answer to location request 1. If every permission was granted, it proceeds to
     * the GPS path. Otherwise it shows one of two blocking dialogs, chosen by whether the system
     * would still show a rationale.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "requestCode", " " + requestCode);
        switch (requestCode) {
            case 1: {
                // an empty result counts as not granted
                boolean allGranted = false;
                // allGranted ends true only if every result is granted; for example, [GRANTED,
                // DENIED] breaks on the second result with false.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                    allGranted = true;
                }
                if (allGranted) {
                    proceedAfterPermission(2);
                } else {
                    // When no rationale would be shown for either permission, asking again cannot
                    // bring up the system prompt, so Grant opens this app's settings page with
                    // request code 2, which is handled in onActivityResult; Cancel shows the
                    // enter-location prompt.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, locationPermissions[0]) && !ActivityCompat.shouldShowRequestPermissionRationale(this, locationPermissions[1])) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Request for Permission");
                        builder.setCancelable(false);
                        builder.setMessage("Prep App needs permission to work efficiently. For smooth functioning, please click OK and give Prep App the permission under the Permissions option.");
                        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                permissionDialog.cancel();

                                Intent _InterIntent = new Intent();
                                _InterIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                _InterIntent.setData(Uri.fromParts("package",
                                        getPackageName(), null));

                                startActivityForResult(_InterIntent, 2);

                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                permissionDialog.cancel();
                                noItemText.setVisibility(View.VISIBLE);
                                noItemText.setText("Please enter location to find nearest centres");


                            }
                        });
                        // The field is assigned before show so that the button handlers can cancel
                        // this same dialog.
                        permissionDialog = builder.create();
                        if (permissionDialog != null && !permissionDialog.isShowing()) {
                            permissionDialog.show();
                        }
                    } else {
                        // When a rationale is still allowed, both buttons ask for the permissions
                        // again through request 1, so this dialog keeps reappearing until the
                        // permission is granted.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Request for Permission");
                        builder.setCancelable(false);
                        builder.setMessage("Prep App needs permission to work efficiently. For smooth functioning, please click OK and give Prep App the permission under the Permissions option.");
                        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                permissionDialog.cancel();
                                ActivityCompat.requestPermissions(NearestCentreList.this, locationPermissions, 1);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                permissionDialog.cancel();
                                ActivityCompat.requestPermissions(NearestCentreList.this, locationPermissions, 1);
                            }
                        });
                        permissionDialog = builder.create();
                        if (permissionDialog != null && !permissionDialog.isShowing()) {
                            permissionDialog.show();
                        }

                    }

                }
                return;
            }
        }
    }

    /**
     * Makes the header collapse with scrolling and triggers the next page when the user reaches
     * the bottom.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            CommonUtil.logMessage(CommonUtil.LogLevel.e, "onScrollStateChanged ", "newState " + newState);
            // At rest after scrolling down past the header's height, the header hides. After
            // scrolling up, it hides only if it is more than 60% hidden and the list is past the
            // header's height; otherwise it slides back. Example with height 100 and offset 400: a
            // translation of -70 (below -60) hides it, and -50 shows it. A last dy of 0 leaves it
            // where it is.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (scrollDirection > 0) {
                    if (scrollOffset > advanceLayout.getHeight()) {
                        hideAdvanceLayout();
                        return;
                    }
                } else if (scrollDirection < 0) {
                    if (((double) advanceLayout.getTranslationY()) < (((double) advanceLayout.getHeight()) * -0.6d) && scrollOffset > advanceLayout.getHeight()) {
                        hideAdvanceLayout();
                        return;
                    }
                } else {
                    return;
                }
                showAdvanceLayout(scrollOffset);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // offset is dy minus the current translation, so the header follows the finger.
            // Example with height 100 and translation -30: dy 20 gives offset 50 and a translation
            // of -50, while dy 90 gives 120 and clamps to -100. Scrolling up with translation -50,
            // dy -20 gives 30 (translation -30), and dy -60 gives -10 (translation 0).
            scrollOffset = centreList.computeVerticalScrollOffset();
            scrollDirection = dy;
            int offset = (int) (((float) dy) - advanceLayout.getTranslationY());
            // Cancelling the running snap animation keeps it from fighting the translation set by
            // hand below.
            advanceLayout.animate().cancel();
            if (scrollDirection > 0) {
                if (offset < advanceLayout.getHeight()) {
                    advanceLayout.setTranslationY(-((float) offset));
                } else {
                    advanceLayout.setTranslationY(-((float) advanceLayout.getHeight()));
                }
            } else if (scrollDirection < 0) {
                if (offset >= 0) {
                    advanceLayout.setTranslationY(-((float) offset));
                } else {
                    advanceLayout.setTranslationY(0.0f);
                }
            }
            // Only downward scrolls can trigger paging. Example: with 20 items, the first visible
            // at 15 and 5 visible, 15 + 5 >= 20 marks the end of the list.
            if (dy > 0) {
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.getChildCount();
                if (isLoading && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                    // Disarmed before the page check, so at the last page (currentPage equal to
                    // totalPages) no request is sent and nothing re-arms it until a new page 1 is
                    // parsed.
                    isLoading = false;

                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "scroll", "current=" + currentPage + " total=" + totalPages);
                    if (currentPage != totalPages)
                        fetchCentres(latitude, longitude, courseId);
                }
            }
        }
    };
}
