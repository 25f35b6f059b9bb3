/*
 * Runs the main screen: a drawer menu, a toolbar, a five-page view pager driven by a bottom tab
 * bar, a city picker dialog, a barcode scanner that needs the camera permission, and sign-out.
 * Every ApiTask started here reports back to onResult(String, int, boolean), where the request
 * code picks the handler: 170 fills the city suggestions, 171 reports a saved city, 172 turns a
 * geocoding reply into a save request answered as 171, and 173 completes logout. The fields
 * requestParams, cities and cityDialog are shared by the dialog, the request builders and those
 * handlers, so a search must fill cities before a suggestion can be chosen by position. Tab
 * selection passes through an interceptor and selectTab into pager indices that must match the
 * order set in createFragments.
 */
package com.TalviMex.android.BetterThink;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.TalviMex.android.BetterThink.adapter.FragmentListPagerAdapter;
import com.TalviMex.android.BetterThink.barcode.SimpleScannerActivity;
import com.TalviMex.android.BetterThink.bottombar.BottomBar;
import com.TalviMex.android.BetterThink.bottombar.OnTabReselectListener;
import com.TalviMex.android.BetterThink.bottombar.OnTabSelectListener;
import com.TalviMex.android.BetterThink.bottombar.TabSelectionInterceptor;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.customViews.NonSwipeableViewPager;
import com.TalviMex.android.BetterThink.fragments.HistoryFragment;
import com.TalviMex.android.BetterThink.fragments.HomeFragment;
import com.TalviMex.android.BetterThink.fragments.PacksFragment;
import com.TalviMex.android.BetterThink.fragments.ResourcesFragment;
import com.TalviMex.android.BetterThink.fragments.FeedbackFragment;
import com.TalviMex.android.BetterThink.model.CityItem;
import com.TalviMex.android.BetterThink.nearest_center.adapter.CountryAdapter;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.mainclasses.BarcodeDetails;
import com.TalviMex.android.BetterThink.mainclasses.ChangePassword;
import com.TalviMex.android.BetterThink.mainclasses.CourseNames;
import com.TalviMex.android.BetterThink.mainclasses.EnquiryNew;
import com.TalviMex.android.BetterThink.mainclasses.MyProfile;
import com.TalviMex.android.BetterThink.mainclasses.MySchedule;
import com.TalviMex.android.BetterThink.mainclasses.NotificationActivity;
import com.TalviMex.android.BetterThink.mainclasses.SampleWritingNew;
import com.TalviMex.android.BetterThink.mainclasses.UploadCertificate;
import com.TalviMex.android.BetterThink.mainclasses.WebLinkNew;
import com.TalviMex.android.BetterThink.util.CategoryDialog;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.TalviMex.android.BetterThink.util.UsernameDialog;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.navigation.NavigationView;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePage extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ApiCallback, UsernameDialog.ResultCallback, CategoryDialog.OnCategorySelectedListener, View.OnClickListener {

    /**
     * Request code used to start the scanner; onActivityResult acts only on results carrying this
     * code.
     */
    public static final int REQUEST_CODE_BARCODE_SCANNER        = 9001;
    /**
     * Permission request code matched in onRequestPermissionsResult to resume a scan deferred by
     * launchScanner.
     */
    public static final int REQUEST_CODE_CAMERA_PERMISSION      = 191;

    TextView customerName, toolbarUsername, userIdView;
    /**
     * Last code returned by the scanner, forwarded to BarcodeDetails as the barcodeId extra.
     */
    private String scannedCode;

    HomeFragment homeFragment;
    HistoryFragment historyFragment;
    ResourcesFragment resourcesFragment;
    ImageView studentImage;
    LinearLayout homeParentLayout;
    public BottomBar      bottomBar;
    public NonSwipeableViewPager viewPager;

    /**
     * Written by onPageSelected and read in onResume, where a value of 2 triggers a history
     * reload.
     */
    private int currentPage;          // Currently shown tab index
    /**
     * Set on the first back press and reset by a delayed task 2000 ms later; a second press inside
     * that window finishes the activity.
     */
    boolean backPressedOnce = false;
    /**
     * Set in onPause so that onResume reloads home data only after a real pause, not on the first
     * resume after onCreate.
     */
    boolean paused = false;
    /**
     * Makes the launching intent's tab extra apply once per activity instance instead of on every
     * resume.
     */
    boolean tabHandled = false;
    /**
     * Scanner activity remembered while the camera permission prompt is open, so
     * onRequestPermissionsResult can start it after a grant.
     */
    private Class<?> pendingScanClass;
    Toolbar    toolbar;
    private NavigationView navigationView;
    private Menu navMenu;
    private MenuItem barcodeMenuItem;

    private ApiTask                      requestTask;
    /**
     * Form of the most recently built request; each request builder replaces it, and onResult
     * passes it to error reports.
     */
    FormBody.Builder requestParams;
    /**
     * Page list in pager order, filled once in onCreate from createFragments.
     */
    private List<Fragment>               fragments  = new ArrayList<>();
    /**
     * Lets selectTab move to page 0 for the home tab only on its first selection.
     */
    private boolean                      firstHomeVisit = true;
    /**
     * City suggestions from the latest search response; the position clicked in the dropdown is
     * used as an index into this list.
     */
    ArrayList<CityItem> cities = new ArrayList<>();
    /**
     * Parsed from the account_type preference in onCreate; 0 hides several drawer entries and may
     * show the city dialog, 1 may show the username dialog.
     */
    int accountType;
    private View navHeaderView;

    /**
     * Current city picker; replaced each time showCityDialog runs and closed by case 171 after a
     * successful save.
     */
    androidx.appcompat.app.AlertDialog cityDialog;
    private LinearLayout cityListLayout;
    private AutoCompleteTextView citySearchView;
    /**
     * Dropdown clicks hide the keyboard and pass the clicked position to onCityChosen, which looks
     * it up in cities.
     */
    private AdapterView.OnItemClickListener cityClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            CommonUtil.hideKeyboard(HomePage.this);
            onCityChosen(i);
        }
    };
    /**
     * Spinner and clear icon inside the city dialog, bound in showCityDialog and toggled by the
     * text watcher and by the 170 response handler.
     */
    ProgressBar refreshProgress;
    ImageView clearButton;

    /**
     * Rebinds the navigation header with the current preference data.
     * Called from {@link #onResume}.
     */
    private void bindHeader(View view) {
        // Views are looked up on every call because onResume rebinds the header each time the
        // activity returns.
        studentImage = view.findViewById(R.id.StudentImage);
        // Glide is asked to load only when an image URL is stored; otherwise the image view is
        // left as it is.
        if (!PreferenceHelper.getString(this, "image").isEmpty()) {
            try {
                DrawableTypeRequest<String> requestBuilder = Glide.with(this)
                        .load(PreferenceHelper.getString(this, "image"));
                requestBuilder.placeholder(R.drawable.no_image_icon);
                requestBuilder.into(studentImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        customerName = view.findViewById(R.id.CustomerName);
        userIdView = view.findViewById(R.id.UserId);
        customerName.setText(PreferenceHelper.getString(this, "c_name"));
        userIdView.setText(PreferenceHelper.getString(this, "user_id"));
        // The user id is filled in but hidden, so only the name shows in the header.
        userIdView.setVisibility(View.GONE);
    }

    /**
     * Starts the given scanner activity for a result, or first asks for the camera permission and
     * remembers the class so onRequestPermissionsResult can launch it after a grant.
     */
    public void launchScanner(Class<?> activityClass) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            pendingScanClass = activityClass;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_CAMERA_PERMISSION);
        } else {
            Intent intent =
                    new Intent(this, activityClass);
            startActivityForResult(intent, REQUEST_CODE_BARCODE_SCANNER);
        }
    }

    /**
     * Single response handler for every ApiTask started here; the request code picks the branch
     * and the success flag is not read. In cases 170 to 172 a null result throws at isEmpty(), and
     * the general catch turns that into a snackbar.
     */
    @Override
    public void onResult(String result, int requestCode, boolean success) {
        switch (requestCode) {
            case 170:
                try {
                    // The list is cleared before parsing, so a failed or empty response leaves no
                    // stale suggestions for onCityChosen.
                    cities.clear();
                    if (!result.isEmpty()){
                        // Every array element must hold all seven string fields; a missing key
                        // throws JSONException, which sends an error report with the current
                        // request form.
                        JSONArray cityArray = new JSONArray(result);
                        for (int i = 0; i<cityArray.length(); i++){
                            JSONObject temp = cityArray.getJSONObject(i);
                            CityItem item = new CityItem();
                            item.setName(temp.getString("name"));
                            item.setCid(temp.getString("cid"));
                            item.setCity(temp.getString("city"));
                            item.setCountryId(temp.getString("country_id"));
                            item.setStateId(temp.getString("state_id"));
                            item.setLat(temp.getString("lat"));
                            item.setLong(temp.getString("long"));
                            cities.add(item);
                        }

                        // A new adapter replaces the previous suggestions on each successful
                        // response.
                        CountryAdapter adapter = new CountryAdapter(this,
                                android.R.layout.simple_list_item_1, cities);
                        citySearchView.setAdapter(adapter);

                        // The spinner gives way to the clear icon once suggestions are in place.
                        refreshProgress.setVisibility(View.GONE);
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        CommonUtil.showSnackbar(homeParentLayout,
                                "Something went wrong");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.showSnackbar(homeParentLayout,
                            "Something went wrong");
                    CommonUtil.sendErrorReport(this, 118, requestParams, result, e);
                }
                catch (Exception e) {
                    CommonUtil.showSnackbar(homeParentLayout,
                            "Something went wrong");
                    e.printStackTrace();
                }
                break;
            case 171:
                // Closes the loading dialog opened when the save request was sent, before the
                // reply is parsed.
                CommonUtil.dismissDialogs();
                try {
                    if (!result.isEmpty()){
                        JSONObject response = new JSONObject(result);
                        // The server message is shown whatever the outcome; the city dialog closes
                        // only when success equals 1, so after a failure the user can pick again.
                        CommonUtil.showSnackbar(homeParentLayout,
                                response.getString("message"));
                        if (response.getInt("success") == 1){
                            cityDialog.dismiss();
                        }
                    }
                    else{
                        CommonUtil.showSnackbar(homeParentLayout,
                                "Something went wrong");
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                    CommonUtil.showSnackbar(homeParentLayout,
                            "Something went wrong");
                    CommonUtil.sendErrorReport(this, 118, requestParams, result, e);
                }
                catch (Exception e){
                    CommonUtil.showSnackbar(homeParentLayout,
                            "Something went wrong");
                    e.printStackTrace();
                }
                break;
            case 172:
                try {
                    if (!result.isEmpty()) {
                        // Reads a reply shaped like a Google Geocoding API response: a status
                        // field, then result.address_components and result.geometry.location.
                        JSONObject googleGeocode = new JSONObject(result);
                        // A missing status or any status other than OK falls through with no
                        // message.
                        if (googleGeocode.has("status") && googleGeocode.getString("status").equalsIgnoreCase("OK")) {
                            JSONObject target = googleGeocode.getJSONObject("result");
                            JSONArray commonAddress = target.getJSONArray("address_components");
                            String cityName = "";
                            String stateName = "";
                            String countryName = "";
                            // Only the first entry of each component's types array is compared.
                            // For example, types [locality, political] sets cityName, while a
                            // component that lists locality second is skipped. Later matches
                            // overwrite earlier ones, and names never found stay empty strings.
                            for (int i = 0; i < commonAddress.length(); i++) {
                                if (commonAddress.getJSONObject(i).getJSONArray("types").getString(0).contentEquals("locality")) {
                                    cityName = commonAddress.getJSONObject(i).getString("long_name");
                                }
                                if (commonAddress.getJSONObject(i).getJSONArray("types").getString(0).contentEquals("administrative_area_level_1")) {
                                    stateName = commonAddress.getJSONObject(i).getString("long_name");
                                }
                                if (commonAddress.getJSONObject(i).getJSONArray("types").getString(0).contentEquals("country")) {
                                    countryName = commonAddress.getJSONObject(i).getString("long_name");
                                }
                            }
                            // Coordinates are required; a missing geometry or location throws
                            // JSONException.
                            JSONObject gemometry = target.getJSONObject("geometry");
                            JSONObject location = gemometry.getJSONObject("location");
                            Double latitude = location.getDouble("lat");
                            Double longitude = location.getDouble("lng");

                            // Posts the resolved place to the same set_google_city action as
                            // onCityChosen, but with coordinates and names instead of a city id;
                            // the reply is routed to case 171.
                            if (NetworkChecker.getInstance(this).isOnline()) {
                                requestParams = new FormBody.Builder();
                                requestParams.add("action", "set_google_city");
                                requestParams.add("latitude", latitude + "");
                                requestParams.add("longitude", longitude + "");
                                requestParams.add("city_name", cityName);
                                requestParams.add("state_name", stateName);
                                requestParams.add("country_name", countryName);
                                requestParams.add("userid", PreferenceHelper.getString(this, "user_id"));
                                requestParams.add("beta_id", PreferenceHelper.getString(this, "beta_id"));
                                // A local task is used here, so the requestTask field is left
                                // unchanged.
                                ApiTask requestTask = new ApiTask();
                                CommonUtil.showLoading(this, requestTask, "Please wait...", false, false);
                                requestTask.configure(this, "https://cms.portal.example/apps/mobile_app/mobile_app_20.php/set_google_city", requestParams, 171, this);
                                requestTask.execute();
                            } else {
                                CommonUtil.showSnackbar(homeParentLayout, "Please check your internet connection");
                            }
                        }
                    } else {
                        CommonUtil.showSnackbar(homeParentLayout,
                                "Something went wrong");
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                    CommonUtil.showSnackbar(homeParentLayout,
                            "Something went wrong");
                    CommonUtil.sendErrorReport(this, 118, requestParams, result, e);
                }
                catch (Exception e){
                    CommonUtil.showSnackbar(homeParentLayout,
                            "Something went wrong");
                    e.printStackTrace();
                }
                break;
            case 173:
                CommonUtil.dismissDialogs();
                // Runs regardless of result or success: PreferenceHelper.logout is called,
                // AfterSplashNew1 is started with the CLEAR_TOP and NEW_TASK flags, and this
                // activity finishes.
                PreferenceHelper.logout(this);
                Intent intent =
                        new Intent(this, AfterSplashNew1.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Opens the activity for the tapped drawer entry, or for sign-out shows a confirmation dialog.
     * Returning true marks the item as the selected one.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;

        switch (id) {
            case R.id.my_profile:
                intent = new Intent(this, MyProfile.class);
                startActivity(intent);
                break;

            case R.id.nav_manage:
                intent = new Intent(this, ChangePassword.class);
                startActivity(intent);
                break;

            case R.id.upload_certi:
                intent = new Intent(this, UploadCertificate.class);
                startActivity(intent);
                break;

            case R.id.nav_send:
                new AlertDialog.Builder(HomePage.this)
                        .setMessage("Want to Sign Out?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Sign-out needs a connection. The logout reply goes to case 173
                                // of onResult, and WebLinkNew's cached link is cleared as soon as
                                // the request is sent, before any reply.
                                if (NetworkChecker.getInstance(HomePage.this).isOnline()){
                                    requestParams = new FormBody.Builder();
                                    requestParams.add("user_id", PreferenceHelper.getString(HomePage.this, "user_id"));
                                    ApiTask requestTask = BetterThink.getInstance().createApiTask();
                                    requestTask.configure(HomePage.this, "https://cms.portal.example/apps/mobile_app/mobile_app_20.php/logout", requestParams, 173, HomePage.this);
                                    CommonUtil.showLoading(HomePage.this, requestTask, "Please wait...", false, false);
                                    requestTask.execute();
                                    WebLinkNew.cachedLink = "";
                                }
                                else {
                                    CommonUtil.showShortToast(HomePage.this, "Please check your internet connection");
                                }

                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                break;

            case R.id.nav_notifications:
                intent = new Intent(this, NotificationActivity.class);
                startActivity(intent);
                break;

            case R.id.schedule:
                intent = new Intent(this, MySchedule.class);
                startActivity(intent);
                break;

            case R.id.nav_courses:
                intent = new Intent(this, CourseNames.class);
                startActivity(intent);
                break;

            case R.id.nav_sample_writings:
                intent = new Intent(this, SampleWritingNew.class);
                startActivity(intent);
                break;

            case R.id.nav_contact_us:
                intent = new Intent(this, EnquiryNew.class);
                startActivity(intent);
                break;
        }

        // The drawer is closed after the switch, so ids with no case also close it.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Empty callback required by one of the implemented dialog interfaces; the item value is not
     * used here.
     */
    @Override
    public void onResult(int item) {
    }

    @Override
    public void onSaveResult(int item) {
    }

    /**
     * Selects a tab of the bottom tab bar.
     */
    void selectBottomTab(int tabIndex) {
        // Takes a position in the bar rather than a tab id such as R.id.history; onResume passes
        // the number from the launching intent's tab extra.
        bottomBar.selectTabAtPosition(tabIndex, true);
    }

    /**
     * Acts only on scanner results: a successful scan with data opens BarcodeDetails with the code
     * as barcodeId, and every other outcome is only logged.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtil.logMessage(CommonUtil.LogLevel.e,"onActivityResult","inside ");

        if (requestCode == REQUEST_CODE_BARCODE_SCANNER) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    scannedCode = data.getStringExtra("code");
                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "Success", "Barcode read: " + scannedCode);
                    startActivity(new Intent(this, BarcodeDetails.class).
                            putExtra("barcodeId",scannedCode));
                } else {
                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "Error", "No barcode captured, intent data is null");
                }
            } else {
                // The result code is turned into a status name by CommonStatusCodes and formatted
                // into the barcode_error string for the log.
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "Error",
                        String.format(getString(R.string.barcode_error), CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        }
    }

    /**
     * An open drawer takes the press. Otherwise the first press only arms backPressedOnce and
     * shows a hint, and a second press within 2000 ms finishes. For example, presses at 0 ms and
     * 1500 ms exit, while presses at 0 ms and 2500 ms each only show the hint.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (backPressedOnce)
                finish();
            else {
                backPressedOnce = true;
                CommonUtil.showShortToast(this, "Please click BACK again to exit");
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }
    /**
     * Requests the cities matching the typed phrase.
     */
    private void searchCity(String query) {
        // The form stays empty and replaces the previous one, so an error report for this search
        // carries no fields.
        requestParams = new FormBody.Builder();
        if (NetworkChecker.getInstance(getApplicationContext()).isOnline()) {
            requestTask = new ApiTask();
            // The phrase is URL-encoded into the query string, so a typed New York becomes
            // New%20York. The reply arrives in onResult as code 170, and the task is kept in the
            // requestTask field.
            requestTask.configure(this,
                    "https://cms.portal.example/admin/citySearch.php?format=json&phrase=" + Uri.encode(query), requestParams,
                    170, this);
            requestTask.execute();
        } else {
            // When offline, any open loading dialogs are dismissed and a snackbar is shown; no
            // request is made.
            CommonUtil.dismissDialogs();
            CommonUtil.showSnackbar(homeParentLayout, "Please check your internet connection");
        }
    }

    /**
     * Saves the chosen suggestion by its cid with the stored user_id and beta_id. The position
     * indexes cities, and an out-of-range position is caught and only printed. Case 171 handles
     * the reply and closes the city dialog on success.
     */
    public void onCityChosen(int position) {
        try {
            if (NetworkChecker.getInstance(this).isOnline()) {
                requestParams = new FormBody.Builder();
                requestParams.add("action", "set_google_city");
                requestParams.add("city_id", cities.get(position).getCid());
                requestParams.add("userid", PreferenceHelper.getString(this, "user_id"));
                requestParams.add("beta_id", PreferenceHelper.getString(this, "beta_id"));
                ApiTask requestTask = new ApiTask();
                // The loading dialog shown before execute is closed by CommonUtil.dismissDialogs
                // in case 171.
                CommonUtil.showLoading(this, requestTask, "Please wait...", false, false);
                requestTask.configure(this, "https://cms.portal.example/apps/mobile_app/mobile_app_20.php/set_google_city", requestParams, 171, this);
                requestTask.execute();
            } else {
                CommonUtil.showSnackbar(homeParentLayout, "Please check your internet connection");
            }
        }
        catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the city dialog's clear icon is handled: emptying the text fires the watcher's
     * short-input branch, and the suggestion list layout is shown again.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.clear_all:
                citySearchView.setText("");
                cityListLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds and shows the non-cancelable city picker. Any earlier instance is first dismissed and
     * dropped, so cityDialog refers to a single dialog.
     */
    private void showCityDialog() {
        try {
            if (cityDialog != null && cityDialog.isShowing()) {
                cityDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally, so a failed dismiss still leaves no old reference behind.
            cityDialog = null;
        }
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
                new androidx.appcompat.app.AlertDialog.Builder(this);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.state_dialog_view, null);

        View titleBlock = dialogView.findViewById(R.id.dialog_view_title);
        CustomTextView textView = titleBlock.findViewById(R.id.dialog_title_text);
        CustomTextView mBackButton = titleBlock.findViewById(R.id.cross_icon);
        // The cross is hidden, and with the non-cancelable settings below, back presses and
        // outside touches do not close the dialog; case 171 closes it after a successful save.
        mBackButton.setVisibility(View.GONE);
        mBackButton.setFont(CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);

        textView.setFont(CommonUtil.FontType.OSWALD, Typeface.BOLD);
        textView.setText("Enter Your City");

        cityListLayout = (LinearLayout) dialogView.findViewById(R.id.test_State);
        citySearchView = (AutoCompleteTextView) dialogView.findViewById(R.id.search_et);
        // The dropdown and the watcher both wait for three characters.
        citySearchView.setThreshold(3);
        citySearchView.setOnItemClickListener(cityClickListener);

        citySearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String term = charSequence.toString();
                // When offline, typing only shows a warning; it neither searches nor changes the
                // spinner or list visibility.
                if (!NetworkChecker.getInstance(getApplicationContext()).isOnline()) {
                    CommonUtil.dismissDialogs();
                    CommonUtil.showSnackbar(homeParentLayout, "Please check your internet connection");
                } else {
                    // The length test uses the trimmed text. For example, 'ab ' is 2 after
                    // trimming and keeps the list visible, while 'Pun' sends a search. Every
                    // qualifying keystroke calls searchCity again.
                    if (term.trim().length() >= 3) {
                        searchCity(term);
                        refreshProgress.setVisibility(View.VISIBLE);
                        clearButton.setVisibility(View.GONE);
                        cityListLayout.setVisibility(View.GONE);
                    } else {
                        refreshProgress.setVisibility(View.GONE);
                        clearButton.setVisibility(View.GONE);
                        cityListLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "Dashboard ", "mSearchEdittext "+citySearchView.getText().toString().trim());
        // Bound after the watcher is attached but before show(), so these views exist before any
        // typing can reach the watcher.
        refreshProgress = (ProgressBar) dialogView.findViewById(R.id.refresh_btn);
        clearButton = (ImageView) dialogView.findViewById(R.id.clear_all);
        clearButton.setOnClickListener(this);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cityDialog.dismiss();
            }
        });
        dialogBuilder.setView(dialogView);
        cityDialog = dialogBuilder.create();
        // A transparent window background lets the inflated layout define the dialog's visible
        // shape. The animation style is set on the window attributes before show().
        cityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cityDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        cityDialog.setCanceledOnTouchOutside(false);
        cityDialog.setCancelable(false);
        cityDialog.show();
    }
    /**
     * Builds the screen in a fixed order: views and toolbar, drawer toggle, start-up dialogs
     * chosen by preferences, drawer menu visibility, then fragments, bottom bar listeners, pager
     * adapter and tab interceptor.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_container);

        homeParentLayout = (LinearLayout) findViewById(R.id.homepage_parent);
        // account_type must hold an integer string; otherwise Integer.parseInt throws
        // NumberFormatException before the rest of the screen is set up.
        accountType = Integer.parseInt(PreferenceHelper.getString(this, "account_type"));
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.home_frame_layout);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.pager);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is cleared so only the custom username view in the toolbar shows the greeting.
        getSupportActionBar().setTitle("");
        toolbarUsername = (TextView) toolbar.findViewById(R.id.username_toolbar);
        toolbarUsername.setText("Welcome " + PreferenceHelper.getString(this, "c_name"));
        CommonUtil.setViewTypeface(this, toolbarUsername, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS, Typeface.NORMAL);
        toolbarUsername.setAllCaps(false);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState matches the toggle icon to the drawer's current open or closed state.
        toggle.syncState();

        CommonUtil.logMessage(CommonUtil.LogLevel.e,"aa=", " show_category=" + PreferenceHelper.getInt(this, "show_category"));
        // The category, username and city dialogs are checked independently, so more than one can
        // open on the same start.
        if (PreferenceHelper.getInt(this, "show_category") == 1){
            CategoryDialog dialog = new CategoryDialog(this, this);
            dialog.showDialog();
        }
        CommonUtil.logMessage(CommonUtil.LogLevel.e,"aa=", accountType + " u="+ PreferenceHelper.getInt(this, "username_change") + " s=" + PreferenceHelper.getBoolean(this, "username_change_skip"));
        // The username prompt appears only for account type 1 when a change is flagged and has not
        // been skipped.
        if (accountType == 1 && PreferenceHelper.getInt(this, "username_change") == 1
                && !PreferenceHelper.getBoolean(this, "username_change_skip")){
            CommonUtil.logMessage(CommonUtil.LogLevel.e,"inside=", "inside");
            new UsernameDialog(HomePage.this, this).show(0);
        }
        // Account type 0 is asked for a city while city_show is 0.
        if ((accountType == 0) && (PreferenceHelper.getInt(this, "city_show") == 0)){
            showCityDialog();
        }

        navigationView = (NavigationView) findViewById( R.id.nav_view );
        navMenu = navigationView.getMenu();
        // Fees and attendance entries are always hidden; type 0 accounts also lose schedule,
        // profile and certificate upload.
        navMenu.findItem( R.id.fees ).setVisible( false );
        navMenu.findItem( R.id.attendance ).setVisible( false );
        if (accountType == 0){
            navMenu.findItem( R.id.schedule ).setVisible( false );
            navMenu.findItem( R.id.my_profile ).setVisible( false );
            navMenu.findItem( R.id.upload_certi ).setVisible( false );
        }
        navigationView.setNavigationItemSelectedListener(this);
        // Kept so onResume can rebind the header each time.
        navHeaderView = navigationView.getHeaderView(0);

        // createFragments also assigns homeFragment, historyFragment and resourcesFragment, which
        // onResume and onPageSelected call into, so it must run before those callbacks can fire.
        fragments.addAll(createFragments());
        bottomBar = (BottomBar) findViewById(R.id.bottomBar);

        // Selecting and reselecting a tab both lead to the same page switch in selectTab.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override public void onTabSelected(int tabId) {

                CommonUtil.logMessage(CommonUtil.LogLevel.e,"onTabSelected", "tabId=" + (tabId == R.id.tests) + "");
                selectTab(tabId);
            }
        });

        bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override public void onTabReselected(int tabId) {

                CommonUtil.logMessage(CommonUtil.LogLevel.e,"setOnTabReselect", "tabId=" + (tabId == R.id.tests) + "");
                selectTab(tabId);
            }
        });

        final FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // With five pages, a limit of 5 keeps every page within range of any current page, so the
        // fragments stay created instead of being rebuilt on tab changes.
        viewPager.setOffscreenPageLimit(5);
        // Returns true for the home tab after starting the scanner. For any other tab it shows the
        // barcode menu item again, sets the active tab colour to white and returns false.
        bottomBar.setTabSelectionInterceptor(new TabSelectionInterceptor() {
            @Override
            public boolean onInterceptTabSelection(int oldTabId, int newTabId) {
                // The home tab opens the scanner instead of switching pages
                if (newTabId == R.id.home) {
                    launchScanner(SimpleScannerActivity.class);
                    return true;
                } else {
                    if (barcodeMenuItem != null) {
                        barcodeMenuItem.setVisible(true);
                    }
                    bottomBar.setActiveTabColor(ContextCompat.getColor(HomePage.this, R.color.white));
                }
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "onPageSelected", "position=" + position);
                // Positions follow createFragments: 2 is history and 4 is resources. Here
                // loadHistory is called with 0 and false, while onResume uses 1.
                if (position == 2) {
                    historyFragment.loadHistory(HomePage.this, 0, false);
                } else if (position == 4) {
                    resourcesFragment.loadResources();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The barcode item starts hidden; the tab interceptor shows it when a tab other than home is
     * chosen, and onOptionsItemSelected hides it again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard_home, menu);
        barcodeMenuItem = menu.findItem(R.id.menu_item_barcode_book);
        if (barcodeMenuItem != null)
            barcodeMenuItem.setVisible(false);
        return true;
    }

    /**
     * The barcode item returns the pager to page 0, sets the active tab colour to inactive_color
     * and hides itself; every item, this one included, is then passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_item_barcode_book) {
            if (viewPager != null) {
                bottomBar.setSelected(false);
                viewPager.setCurrentItem(0);
                bottomBar.setActiveTabColor(ContextCompat.getColor(HomePage.this, R.color.inactive_color));
                if (barcodeMenuItem != null) {
                    barcodeMenuItem.setVisible(false);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragments in the tab host
     */
    private List<Fragment> createFragments() {

        homeFragment = new HomeFragment();
        historyFragment = new HistoryFragment();
        resourcesFragment = new ResourcesFragment();
        // The add order fixes the page indices used by selectTab and onPageSelected: home 0, packs
        // 1, history 2, feedback 3, resources 4.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(homeFragment);
        fragments.add(new PacksFragment());
        fragments.add(historyFragment);
        fragments.add(new FeedbackFragment());
        fragments.add(resourcesFragment);
        return fragments;
    }

    /**
     * Maps a bottom-bar tab id to a pager page, and unknown ids are ignored. The home tab moves to
     * page 0 only on its first selection, because firstHomeVisit is then cleared.
     */
    private void selectTab(int tabId) {
        switch (tabId) {
            case R.id.home:
                if (firstHomeVisit) {
                    firstHomeVisit = false;
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.tests:
                viewPager.setCurrentItem(1);
                break;
            case R.id.history:
                viewPager.setCurrentItem(2);
                break;
            case R.id.feedback:
                viewPager.setCurrentItem(3);
                break;
            case R.id.resources:
                viewPager.setCurrentItem(4);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only records the pause; the reload it triggers happens in onResume.
        paused = true;
    }

    /**
     * When CommonUtil.hasPermissions reports the requested permissions as held, the scanner class
     * remembered by launchScanner is started with the scanner request code; a refusal only shows a
     * toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            if (CommonUtil.hasPermissions(this, permissions)) {
                if (pendingScanClass != null) {
                    startActivityForResult(
                            new Intent(this, pendingScanClass),
                            REQUEST_CODE_BARCODE_SCANNER);
                }
            } else {
                Toast.makeText(this,
                        "Please grant camera permission to use the QR Scanner",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reloads home data after a pause, applies the launching intent's tab extra once, rebinds the
     * drawer header and refreshes history if that page is showing.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (paused) {
            paused = false;
            homeFragment.loadHomeData();
        }
        if (getIntent().hasExtra("tab") && !tabHandled) {
            tabHandled = true;
            try {
                // The extra is read as any object, turned into text and trimmed. For example, "3 "
                // selects position 3, while "abc" falls back to position 0.
                selectBottomTab(Integer.parseInt(String.valueOf(getIntent().getExtras().get("tab")).trim()));
            } catch (NumberFormatException e) {
                selectBottomTab(0);
            }
        }
        if (navHeaderView != null) {
            bindHeader(navHeaderView);
        }

        if (currentPage == 2) {
            if (historyFragment != null) {
                // Resets HistoryFragment's static page counter to 1 before loading with 1, unlike
                // the 0 passed when the page is selected.
                HistoryFragment.currentPage = 1;
                historyFragment.loadHistory(this, 1, false);
            }
        }
    }
}
