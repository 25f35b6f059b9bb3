/*
 * Shows the signed-in student's profile: the name from preferences, the photo, and four
 * collapsible sections for courses, fees, attendance and leave records, all filled from one
 * profile request. onCreate builds the views in setupViews, which ends by calling loadProfile. The
 * answer arrives in onResult under request code 159, which parses each section into a list field
 * and binds a fresh adapter to that section's recycler. Tapping a section header opens it and
 * closes the other three, so at most one list is open at a time. Changing the photo runs as a
 * chain of callbacks: a choice dialog, a permission request, the camera (2) or gallery (1) result,
 * a square crop written back over the same file, then an upload. The cameraImagePath and
 * selectedPath fields carry the file path from one step to the next.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.BatchAttendanceAdapter;
import com.TalviMex.android.BetterThink.adapter.CourseAdapter;
import com.TalviMex.android.BetterThink.adapter.FeeAdapter;
import com.TalviMex.android.BetterThink.adapter.LeaveRecordAdapter2;
import com.TalviMex.android.BetterThink.model.Attendance;
import com.TalviMex.android.BetterThink.model.Course;
import com.TalviMex.android.BetterThink.model.Fee;
import com.TalviMex.android.BetterThink.model.LeaveRecord;
import com.TalviMex.android.BetterThink.customViews.CircularImageView;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.network.PhotoUploader;
import com.TalviMex.android.BetterThink.parser.JsonParser;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.TalviMex.android.BetterThink.util.UsernameDialog;
import com.soundcloud.android.crop.Crop;

import okhttp3.FormBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the API callback for network results, the click listener for every tappable
 * view, the attendance item listener and the username dialog's result callback. The layout-change
 * method it must implement has an empty body.
 */
public class MyProfile extends AppCompatActivity implements ApiCallback, View.OnClickListener, BatchAttendanceAdapter.OnItemClickListener, UsernameDialog.ResultCallback, View.OnLayoutChangeListener {

    //Views
    public static RelativeLayout parentLayout;
    /**
     * Each of the four sections has an icon, an arrow, a header text, a divider and a recycler. An
     * arrow is rotated to 180 while its list is open and back to 0 when the list closes.
     */
    private ImageView noNetworkIcon, courseIcon, feeIcon, attendanceIcon, leaveIcon, courseArrow, feeArrow, attendanceArrow, leaveArrow;
    private TextView usernameText, photoChangeText, usernameChangeText, courseText, feeText, attendanceText, leaveText, viewMoreText, errorText, noItemText;
    private View courseView, courseDivider, feeView, feeDivider, attendanceView, attendanceDivider, leaveRecordView, leaveDivider;
    private RecyclerView courseRecycler, feeRecycler, attendanceRecycler, leaveRecycler;
    private CircularImageView userImage;
    private ScrollView contentScroll;
    RelativeLayout profilePicEditLayout;
    ImageView pencilIcon;
    //Data
    List<Course> courseList;
    /**
     * These lists stay null until a successful profile response carries the matching key. Each
     * later response replaces the whole list rather than merging into it.
     */
    List<Fee> feeList;
    List<Attendance> attendanceList;
    List<LeaveRecord> leaveRecordList;
    /**
     * Read from "pic_status". A value of 0 shows the pending-approval notice and makes the edit
     * icons refuse to open the photo dialog. Because an int field starts at 0, editing is also
     * refused until a response sets another value.
     */
    private int picStatus;
    /**
     * Rebuilt on every loadProfile call and kept afterwards, so an error report for a failed parse
     * can include the parameters that were sent.
     */
    FormBody.Builder requestParams;
    /**
     * Used only by the 104 branch of onActivityResult, which checks the first entry and asks for
     * both entries under request code 103.
     */
    String[] permissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Path of the image being cropped. After any successful activity result it is saved to
     * preferences under "selected_path" if it is not empty.
     */
    private String selectedPath;


    /**
     * Writes the bitmap as PNG into the ".jpg" file named by createPictureFile. It returns null
     * only when the folder cannot be created. Write errors are swallowed, so the file is still
     * returned even if it is partial or empty.
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        File file = createPictureFile();
        if (file == null)
            return null;
        FileOutputStream ostream;
        try {
            ostream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, ostream);
            ostream.close();
        } catch (IOException ignored) {
        }
        return file;
    }

    /**
     * Checks that the file decodes as an image, then starts a square crop whose source and
     * destination are the same URI, so the crop overwrites the picked file. If decoding fails,
     * decodeFile returns null and the getWidth call throws. The catch below turns that into an
     * "unsupported file" toast, and selectedPath keeps its old value.
     */
    private void cropImage(String filePath) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory
            // used by this trial decode.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Throws when the file cannot be decoded as an image
            BitmapFactory.decodeFile(filePath, options).getWidth();
            selectedPath = filePath;
            final Uri mDestinationUri = Uri.fromFile(new File(selectedPath));
            Crop cropImage = Crop.of(mDestinationUri, mDestinationUri);
            cropImage.asSquare();
            // The crop screen reports back to onActivityResult, where the case that calls
            // Crop.getOutput takes the cropped path and uploads it.
            cropImage.start(this);

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.showShortToast(this, "Exception Unsupported file");
        }
    }

    /**
     * Static, so the path survives if this activity is recreated while the camera app is in front,
     * as long as the process is still alive.
     */
    static String cameraImagePath;

    /**
     * Continues the photo choice once permission is settled. Code 100 opens the camera with
     * request code 2, and 101 opens the gallery picker with request code 1. Code 104 is accepted
     * here but starts nothing.
     */
    private void proceedAfterPermission(int code) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "proceedAfterPermission ", " code " + code);
        if (code == 100) {
            Intent intent;
            Uri photoURI;
            // An empty VM policy allows handing a file:// output URI to the camera app
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // When no app can handle the capture intent, nothing happens and the user gets no
            // message.
            if (intent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    // If the file cannot be created the IOException is dropped, photoFile stays
                    // null and the camera is not launched.
                    photoFile = createImageFile();
                } catch (IOException ignored) {
                }

                if (photoFile != null) {
                    // Stored before launch because the camera returns no path; case 2 of
                    // onActivityResult reads it back.
                    cameraImagePath = photoFile.getAbsolutePath();
                    photoURI = Uri.fromFile(photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(intent, 2);
                }
            }
        } else if (code == 101 || code == 104) {
            if (code == 101) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        }
    }


    /**
     * Glide loads the URL as a bitmap into the circular view and shows the profile placeholder
     * while the load runs.
     */
    private void loadProfileImage(String imageUrl) {
        BitmapTypeRequest<String> request = Glide.with(this).load(imageUrl).asBitmap();
        request.placeholder(R.drawable.no_image_icon_profile);
        request.into(userImage);
    }

    /**
     * Creates an empty ".jpg" in the public pictures folder for the camera to fill. The timestamp
     * has one-second resolution, and createTempFile adds a generated number after the prefix, so
     * two shots in the same second still get different names.
     */
    private File createImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "author_" + timeStamp + "_";

        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored. If the folder is missing, createTempFile throws an
        // IOException, which the caller swallows.
        storageDir.mkdirs();

        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * Returns a path in a fixed folder at the root of external storage, or null if that folder
     * cannot be made. The name has minute resolution and no unique part, so two saves in the same
     * minute get the same name and the second overwrites the first.
     */
    private File createPictureFile() {
        File file = new File(Environment.getExternalStorageDirectory() + "/Examplesoft");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm")
                .format(new Date());
        String imageFileName = "MI_" + timeStamp + ".jpg";
        return new File(file.getPath() + File.separator + imageFileName);
    }

    /**
     * Must run after setContentView. Every section includes the same child layout, so ids such as
     * divider, item_ic and recycler are looked up inside each section's own view, not on the
     * activity. The final call starts the profile request, which needs errorText, noNetworkIcon,
     * noItemText and contentScroll already bound.
     */
    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("User Profile");
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        contentScroll = (ScrollView) findViewById(R.id.content_layer);
        noNetworkIcon = (ImageView) findViewById(R.id.no_network);
        errorText = (TextView) findViewById(R.id.error_message);
        noItemText = (TextView) findViewById(R.id.no_item_txt);
        noNetworkIcon.setOnClickListener(this);
        errorText.setOnClickListener(this);
        userImage = (CircularImageView) findViewById(R.id.user_img);
        profilePicEditLayout = (RelativeLayout) findViewById(R.id.profile_pic_edit_icon);
        pencilIcon = (ImageView) findViewById(R.id.pencil_icon);
        profilePicEditLayout.setOnClickListener(this);
        pencilIcon.setOnClickListener(this);
        usernameText = (TextView) findViewById(R.id.username);
        // The displayed name comes from the "c_name" preference. The profile response does not
        // change it.
        usernameText.setText(PreferenceHelper.getString(this, "c_name"));
        photoChangeText = (TextView) findViewById(R.id.request_photo_change);
        usernameChangeText = (TextView) findViewById(R.id.change_username);
        usernameChangeText.setOnClickListener(this);
        CommonUtil.setViewTypeface(this, usernameText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, photoChangeText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, usernameChangeText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        courseView = findViewById(R.id.course_view);
        courseView.setOnClickListener(this);
        courseDivider = courseView.findViewById(R.id.divider);
        courseIcon = (ImageView) courseView.findViewById(R.id.item_ic);
        courseArrow = (ImageView) courseView.findViewById(R.id.arrow_ic);
        courseText = (TextView) courseView.findViewById(R.id.item_txt);
        courseRecycler = (RecyclerView) courseView.findViewById(R.id.recycler);
        courseIcon.setImageResource(R.drawable.profile_course_ic);
        courseText.setText("Course and Batch Details");
        CommonUtil.setViewTypeface(this, courseText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, Typeface.NORMAL);
        feeView = findViewById(R.id.fee_view);
        feeView.setOnClickListener(this);
        feeDivider = feeView.findViewById(R.id.divider);
        feeIcon = (ImageView) feeView.findViewById(R.id.item_ic);
        feeArrow = (ImageView) feeView.findViewById(R.id.arrow_ic);
        feeText = (TextView) feeView.findViewById(R.id.item_txt);
        feeRecycler = (RecyclerView) feeView.findViewById(R.id.recycler);
        feeIcon.setImageResource(R.drawable.profile_fee_ic);
        feeText.setText("My Fee Details");
        CommonUtil.setViewTypeface(this, feeText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, Typeface.NORMAL);
        attendanceView = findViewById(R.id.attendance_view);
        attendanceView.setOnClickListener(this);
        attendanceDivider = attendanceView.findViewById(R.id.divider);
        attendanceIcon = (ImageView) attendanceView.findViewById(R.id.item_ic);
        attendanceArrow = (ImageView) attendanceView.findViewById(R.id.arrow_ic);
        attendanceText = (TextView) attendanceView.findViewById(R.id.item_txt);
        attendanceRecycler = (RecyclerView) attendanceView.findViewById(R.id.recycler);
        attendanceIcon.setImageResource(R.drawable.profile_attendance_ic);
        attendanceText.setText("My Attendance");
        CommonUtil.setViewTypeface(this, attendanceText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, Typeface.NORMAL);
        leaveRecordView = findViewById(R.id.leave_record_view);
        leaveRecordView.setOnClickListener(this);
        leaveDivider = leaveRecordView.findViewById(R.id.divider);
        leaveIcon = (ImageView) leaveRecordView.findViewById(R.id.item_ic);
        leaveArrow = (ImageView) leaveRecordView.findViewById(R.id.arrow_ic);
        leaveText = (TextView) leaveRecordView.findViewById(R.id.item_txt);
        leaveRecycler = (RecyclerView) leaveRecordView.findViewById(R.id.recycler);
        viewMoreText = (TextView) leaveRecordView.findViewById(R.id.view_more);
        viewMoreText.setOnClickListener(this);
        leaveIcon.setImageResource(R.drawable.profile_leave_record_ic);
        leaveText.setText("Leave Records");
        CommonUtil.setViewTypeface(this, leaveText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, Typeface.NORMAL);
        CommonUtil.setViewTypeface(this, viewMoreText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, Typeface.NORMAL);
        View dividerTwo = findViewById(R.id.divider_two);
        View dividerThree = findViewById(R.id.divider_three);
        // All four lists start collapsed, matching their arrows at rotation 0.
        courseRecycler.setVisibility(View.GONE);
        feeRecycler.setVisibility(View.GONE);
        attendanceRecycler.setVisibility(View.GONE);
        leaveRecycler.setVisibility(View.GONE);
        // An empty argument tells loadProfile to show the blocking loading dialog.
        loadProfile("");
    }

    /**
     * A new adapter is built on every successful load. Item taps come back to onItemClick, which
     * reads attendanceList by position, so the adapter and the field must hold the same list.
     */
    private void setupAttendanceList() {
        BatchAttendanceAdapter adapter = new BatchAttendanceAdapter(MyProfile.this, attendanceList);
        attendanceRecycler.setAdapter(adapter);
        attendanceRecycler.setLayoutManager(new LinearLayoutManager(this));
        attendanceRecycler.setHasFixedSize(true);
        adapter.setOnItemClickListener(this);
    }

    /**
     * Binds whatever course list the last response produced. The recycler stays hidden until its
     * header is tapped.
     */
    private void setupCourseList() {
        CourseAdapter adapter = new CourseAdapter(MyProfile.this, courseList);
        courseRecycler.setAdapter(adapter);
        courseRecycler.setLayoutManager(new LinearLayoutManager(this));
        courseRecycler.setHasFixedSize(true);
    }

    private void setupFeeList() {
        FeeAdapter adapter = new FeeAdapter(MyProfile.this, feeList);
        feeRecycler.setAdapter(adapter);
        feeRecycler.setLayoutManager(new LinearLayoutManager(this));
        feeRecycler.setHasFixedSize(true);
    }

    private void setupLeaveList() {
        LeaveRecordAdapter2 adapter = new LeaveRecordAdapter2(MyProfile.this, leaveRecordList);
        leaveRecycler.setAdapter(adapter);
        leaveRecycler.setLayoutManager(new LinearLayoutManager(this));
        leaveRecycler.setHasFixedSize(true);
    }

    /**
     * Asks the content resolver for the file-system path column of the picked image. Returns null
     * when the query gives no cursor. The cursor is closed in finally even when reading throws.
     * The mode argument plays no part in the lookup.
     */
    public String getRealPathFromUri(Uri contentUri, int mode) {
        String[] proj = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs for both the profile load (159) and the 161 request. Any loading dialog is dismissed
     * first. Then, for 159 only, the offline screen and the empty-result error are checked before
     * the JSON is parsed.
     */
    @Override
    public void onResult(String result, int requestCode, boolean success) {
        CommonUtil.dismissDialogs();
        // A failed call while offline switches to the no-network icon, which is tappable and
        // retries through onClick.
        if (!success && !CommonUtil.isNetworkAvailable(this) && requestCode == 159) {
            contentScroll.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);
            return;
        }

        // An empty body shows the tappable error text, using whatever message getErrorMessage
        // gives for an empty string.
        if (result.isEmpty() && requestCode == 159) {
            noItemText.setVisibility(View.GONE);
            contentScroll.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(CommonUtil.getErrorMessage(result));
            return;
        }

        switch (requestCode) {
            case 159:
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "STUDENT_PROFILE=", "result=" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only success equal to 1 fills the sections. Any other value goes to the
                    // error branch below.
                    if (jsonObject.getInt("success") == 1) {
                        contentScroll.setVisibility(View.VISIBLE);
                        // If "pic_status" is absent, picStatus keeps its previous value, and the
                        // pending notice keeps its previous visibility.
                        if (jsonObject.has("pic_status")) {
                            picStatus = jsonObject.getInt("pic_status");
                            if (picStatus == 0) {
                                photoChangeText.setText("Updated image is pending for approval");
                                photoChangeText.setVisibility(View.VISIBLE);
                            } else {
                                photoChangeText.setVisibility(View.GONE);
                            }
                        }
                        if (jsonObject.has("pic_change")) {
                            jsonObject.getInt("pic_change");
                        }
                        // A value of 1 shows the "change username" link. Any other value hides it.
                        if (jsonObject.has("username_change")) {
                            int usernameChangeRequestStatus = jsonObject.getInt("username_change");
                            if (usernameChangeRequestStatus == 1) {
                                usernameChangeText.setVisibility(View.VISIBLE);
                            } else {
                                usernameChangeText.setVisibility(View.GONE);
                            }
                        }
                        if (jsonObject.has("profile_pic")) {
                            // The picture URL is stored under "image" in preferences as well as
                            // loaded into the view.
                            PreferenceHelper.putString(this, "image", jsonObject.getString("profile_pic"));
                            loadProfileImage(jsonObject.getString("profile_pic"));
                        }
                        if (jsonObject.has("course")) {
                            courseList = JsonParser.parseCourses(jsonObject.getString("course"));
                        }
                        if (jsonObject.has("fee")) {
                            feeList = JsonParser.parseFees(jsonObject.getString("fee"));
                        }
                        if (jsonObject.has("attendance")) {
                            attendanceList = JsonParser.parseAttendance(jsonObject.getString("attendance"));
                        }
                        if (jsonObject.has("leave_records")) {
                            leaveRecordList = JsonParser.parseLeaveRecords(jsonObject.getString("leave_records"));
                        }
                        // Only the leave section is hidden when it has no records. The other three
                        // headers stay visible even when their lists are empty or null.
                        if (leaveRecordList != null && leaveRecordList.size() > 0) {
                            leaveRecordView.setVisibility(View.VISIBLE);
                        } else {
                            leaveRecordView.setVisibility(View.GONE);
                        }
                        // Every successful load rebuilds all four adapters from the current list
                        // fields.
                        setupCourseList();
                        setupFeeList();
                        setupAttendanceList();
                        setupLeaveList();
                    } else {
                        // error equal to 1 shows the message in errorText, which retries when
                        // tapped. Otherwise the message goes to noItemText, which has no click
                        // handler.
                        if (jsonObject.has("error") && jsonObject.getInt("error") == 1) {
                            noItemText.setVisibility(View.GONE);
                            contentScroll.setVisibility(View.GONE);
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
                            return;
                        }
                        noItemText.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
                        noItemText.setVisibility(View.VISIBLE);
                        contentScroll.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    noItemText.setVisibility(View.GONE);
                    contentScroll.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
                    e.printStackTrace();
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                    CommonUtil.sendErrorReport(this, requestCode, requestParams, result, e);
                } catch (Exception e) {
                    noItemText.setVisibility(View.GONE);
                    contentScroll.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
                    e.printStackTrace();
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                }
                break;
            // The server's "message" is shown whatever the success value is. An empty body or a
            // parse failure gives a generic snackbar instead.
            case 161:
                if (!result.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("success") == 1) {
                            CommonUtil.showSnackbar(parentLayout, jsonObject.getString("message"));
                        } else {
                            CommonUtil.showSnackbar(parentLayout, jsonObject.getString("message"));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                        CommonUtil.sendErrorReport(this, requestCode, requestParams, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                    }
                } else {
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong");
                }
                break;
        }

    }

    /**
     * Callback from UsernameDialog. A value of 1 hides the change link, and any other value shows
     * it again.
     */
    @Override
    public void onResult(int switchOff) {
        if (switchOff == 1) {
            usernameChangeText.setVisibility(View.GONE);
        } else {
            usernameChangeText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The argument is only tested for emptiness. An empty string shows a loading dialog tied to
     * the task, and any other value refreshes silently. The scroll content is made visible before
     * the request is sent, and onResult hides it again on failure.
     */
    public void loadProfile(String custom_log) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ex=", "ddd Query");
        errorText.setVisibility(View.GONE);
        NetworkChecker networkChecker = NetworkChecker.getInstance(this);
        if (networkChecker.isOnline()) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ex=", "ddd NetworkStatus");
            requestParams = new FormBody.Builder();
            // The "beta_id" preference is the only request parameter.
            requestParams.add("beta_id", PreferenceHelper.getString(this, "beta_id"));
            ApiTask task = BetterThink.getInstance().createApiTask();
            task.configure(this, "https://examplesoft.example/app/common_services/module_student_records.php/student_profile",
                    requestParams, 159, this);

            if (custom_log.isEmpty()) {
                CommonUtil.showLoading(this, task, "Please wait...", false, false);
            }
            contentScroll.setVisibility(View.VISIBLE);
            noNetworkIcon.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            task.execute();
        } else {
            contentScroll.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);
            CommonUtil.showSnackbar(parentLayout, "Please check your internet connection");
        }

    }

    /**
     * The chosen file is uploaded together with the stored "beta_id". Nothing here reloads the
     * profile after the upload.
     */
    public void uploadProfileImage(String path) {
        NetworkChecker networkChecker = NetworkChecker.getInstance(this);
        if (networkChecker.isOnline()) {
            new PhotoUploader(this, path, PreferenceHelper.getString(this, "beta_id")).upload();
        } else {
            CommonUtil.showNoInternetSnackbar(parentLayout);
        }
    }

    /**
     * Opens the full attendance screen for the tapped row, passing that item's batch position
     * under "batch_pos".
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent downIntent = new Intent(this, ProfileAllAttendance.class);
        downIntent.putExtra("batch_pos", attendanceList.get(position).getBatchPos());
        startActivity(downIntent);
    }

    /**
     * Handles the camera (2), gallery (1), crop and 104 results. Results that are not OK are
     * ignored, except for 104, which then asks for permissions again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onActivityResult ", "requestCode " + requestCode + " resultCode " + resultCode);

        String imagePath;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data == null || data.getData() == null) {
                        return;
                    }
                    // For a file URI, the path is taken by removing the scheme prefix from the
                    // string. Other URIs go through the content resolver.
                    if (data.getData().toString().startsWith("file:///")) {
                        imagePath = data.getData().toString().replace("file:///", "");
                    } else {
                        Uri selectedImageUri = data.getData();
                        imagePath = null;
                        // URIs from this one provider authority are not queried for a path. Their
                        // stream is decoded and copied into a new local file instead.
                        if (!data.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
                            imagePath = getRealPathFromUri(selectedImageUri, 1);
                        } else {
                            InputStream inputStream = null;
                            try {
                                inputStream = getContentResolver().openInputStream(Uri.parse(selectedImageUri.toString()));
                                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                File file = saveBitmapToFile(bitmap);
                                // If saveBitmapToFile returns null, this call throws. The general
                                // catch handles it, imagePath stays null and the user sees
                                // "Unsupported file".
                                imagePath = file.getAbsolutePath();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }

                    }
                    if (imagePath == null) {
                        CommonUtil.showShortToast(this, "Unsupported file");
                    } else {
                        cropImage(imagePath);
                    }
                    break;
                case 2:
                    // Case 2 follows the camera launch. The path comes from the static field set
                    // before the camera started, because this result carries no data.
                    imagePath = cameraImagePath;
                    if (imagePath == null) {
                        return;
                    }
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = new File(imagePath);
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    // The media scan broadcast lets the gallery list the new photo.
                    this.sendBroadcast(mediaScanIntent);

                    selectedPath = cameraImagePath;
                    final Uri mDestinationUri = Uri.fromFile(new File(selectedPath));
                    // The crop reads and overwrites the captured file in place, as in cropImage.
                    Crop cropImage = Crop.of(mDestinationUri, mDestinationUri);
                    cropImage.asSquare();
                    cropImage.start(this);

                    break;

                case 104:
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "here ", "inner");
                    // Checks only the first of the two storage permissions. When it is missing,
                    // both are requested under code 103.
                    if (ContextCompat.checkSelfPermission(MyProfile.this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "if ", "inner");
                        proceedAfterPermission(104);
                    } else {
                        ActivityCompat.requestPermissions(MyProfile.this, permissions, 103);
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "else ", "inner");
                    }
                    break;

                case 6709:
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "handleCrop ", " Crop.getOutput(result) " + Crop.getOutput(data).getPath());
                    // The crop output path is passed straight to the uploader.
                    uploadProfileImage(Crop.getOutput(data).getPath());
                    break;


            }
            // Runs after every OK result, so a path set by an earlier crop is written to
            // preferences again on later results too.
            if (selectedPath != null && !selectedPath.equalsIgnoreCase("")) {
                PreferenceHelper.putString(this, "selected_path", selectedPath);
            }
        } else if (requestCode == 104) {
            ActivityCompat.requestPermissions(MyProfile.this, permissions, 103);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "else ", "inner");
        }
    }

    /** Once the camera (100) or storage (101) permission is granted, the choice goes on. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request made from the photo dialog asks for exactly one permission, so only the
        // first grant result is checked.
        if ((requestCode == 100 || requestCode == 101) && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            proceedAfterPermission(requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A single handler for every tappable view, switched on the view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.change_username:
                new UsernameDialog(this, this).show(1);
                break;
            case R.id.course_view:
                // isShown is true only when the view and all its ancestors are visible. The
                // section itself is visible, so this is true exactly when the list is open.
                if (courseRecycler.isShown()) {
                    courseDivider.setVisibility(View.GONE);
                    courseRecycler.setVisibility(View.GONE);
                    courseArrow.setRotation(0);
                } else {
                    courseDivider.setVisibility(View.VISIBLE);
                    courseRecycler.setVisibility(View.VISIBLE);
                    courseArrow.setRotation(180);
                }
                // Opening or closing one section always collapses the other three and resets their
                // arrows. This keeps at most one list open.
                feeArrow.setRotation(0);
                attendanceArrow.setRotation(0);
                leaveArrow.setRotation(0);
                feeDivider.setVisibility(View.GONE);
                attendanceDivider.setVisibility(View.GONE);
                leaveDivider.setVisibility(View.GONE);
                feeRecycler.setVisibility(View.GONE);
                attendanceRecycler.setVisibility(View.GONE);
                leaveRecycler.setVisibility(View.GONE);
                viewMoreText.setVisibility(View.GONE);
                break;
            case R.id.attendance_view:
                if (attendanceRecycler.isShown()) {
                    attendanceDivider.setVisibility(View.GONE);
                    attendanceRecycler.setVisibility(View.GONE);
                    attendanceArrow.setRotation(0);
                } else {
                    // The attendance list opens only when it has records. Otherwise the snackbar
                    // appears and the arrow stays at 0.
                    if (attendanceList != null && attendanceList.size() > 0) {
                        attendanceDivider.setVisibility(View.VISIBLE);
                        attendanceRecycler.setVisibility(View.VISIBLE);
                        attendanceArrow.setRotation(180);
                        // Posting the scroll lets it run after the newly visible list has been
                        // laid out, so the scroll reaches the list's real bottom.
                        contentScroll.post(new Runnable() {
                            @Override
                            public void run() {
                                contentScroll.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    } else {
                        CommonUtil.showSnackbar(parentLayout, "No record found");
                    }
                }
                courseArrow.setRotation(0);
                feeArrow.setRotation(0);
                leaveArrow.setRotation(0);
                courseDivider.setVisibility(View.GONE);
                feeDivider.setVisibility(View.GONE);
                leaveDivider.setVisibility(View.GONE);
                courseRecycler.setVisibility(View.GONE);
                feeRecycler.setVisibility(View.GONE);
                leaveRecycler.setVisibility(View.GONE);
                viewMoreText.setVisibility(View.GONE);

                break;
            case R.id.leave_record_view:
                if (leaveRecycler.isShown()) {
                    leaveDivider.setVisibility(View.GONE);
                    leaveRecycler.setVisibility(View.GONE);
                    viewMoreText.setVisibility(View.GONE);
                    leaveArrow.setRotation(0);
                } else {
                    leaveDivider.setVisibility(View.VISIBLE);
                    leaveRecycler.setVisibility(View.VISIBLE);
                    // The "view more" link shows only when there are more than two records. For
                    // example, 3 records show it and 2 do not.
                    if (leaveRecordList != null && leaveRecordList.size() > 2) {
                        viewMoreText.setVisibility(View.VISIBLE);
                    } else {
                        viewMoreText.setVisibility(View.GONE);
                    }
                    leaveArrow.setRotation(180);
                    contentScroll.post(new Runnable() {
                        @Override
                        public void run() {
                            contentScroll.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
                courseArrow.setRotation(0);
                feeArrow.setRotation(0);
                attendanceArrow.setRotation(0);
                courseDivider.setVisibility(View.GONE);
                feeDivider.setVisibility(View.GONE);
                attendanceDivider.setVisibility(View.GONE);
                courseRecycler.setVisibility(View.GONE);
                feeRecycler.setVisibility(View.GONE);
                attendanceRecycler.setVisibility(View.GONE);


                break;
            case R.id.fee_view:
                if (feeRecycler.isShown()) {
                    feeDivider.setVisibility(View.GONE);
                    feeRecycler.setVisibility(View.GONE);
                    feeArrow.setRotation(0);
                } else {
                    feeDivider.setVisibility(View.VISIBLE);
                    feeRecycler.setVisibility(View.VISIBLE);
                    feeArrow.setRotation(180);
                }
                courseArrow.setRotation(0);
                attendanceArrow.setRotation(0);
                leaveArrow.setRotation(0);
                courseDivider.setVisibility(View.GONE);
                attendanceDivider.setVisibility(View.GONE);
                leaveDivider.setVisibility(View.GONE);
                courseRecycler.setVisibility(View.GONE);
                attendanceRecycler.setVisibility(View.GONE);
                leaveRecycler.setVisibility(View.GONE);
                viewMoreText.setVisibility(View.GONE);
                break;
            case R.id.pencil_icon:
            case R.id.profile_pic_edit_icon:
                // While a photo is pending approval (picStatus 0), the choice dialog is not
                // opened.
                if (picStatus == 0) {
                    CommonUtil.showShortToast(this, "Image has already been sent for approval");
                    return;
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                View customView = inflater.inflate(R.layout.change_profile, null);
                View headerLayout = customView.findViewById(R.id.choose_profile_header);
                CustomTextView crossIcon = (CustomTextView) headerLayout.findViewById(R.id.cross_icon);
                final TextView takeImageText = (TextView) customView.findViewById(R.id.take_image_text);
                // On layout, the camera icon is given fixed 80 by 80 pixel bounds and placed above
                // the text.
                takeImageText.getViewTreeObserver().addOnGlobalLayoutListener
                        (new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Drawable img = ContextCompat.getDrawable(MyProfile.this, R.drawable.camera);
                                img.setBounds(0, 0, 80, 80);
                                takeImageText.setCompoundDrawables(null, img, null, null);
                                takeImageText.removeOnLayoutChangeListener(MyProfile.this);
                            }
                        });

                CommonUtil.setViewTypeface(this, takeImageText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
                final TextView uploadImageText = (TextView) customView.findViewById(R.id.upload_image_text);
                uploadImageText.getViewTreeObserver().addOnGlobalLayoutListener
                        (new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Drawable img = ContextCompat.getDrawable(MyProfile.this, R.drawable.gallery);
                                img.setBounds(0, 0, 80, 80);
                                uploadImageText.setCompoundDrawables(null, img, null, null);
                                uploadImageText.removeOnLayoutChangeListener(MyProfile.this);
                            }
                        });
                CommonUtil.setViewTypeface(this, uploadImageText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
                crossIcon.setFont(CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);
                takeImageText.setText("take image");
                takeImageText.setAllCaps(true);
                builder.setView(customView);
                // The dialog is created before the click handlers so that each handler can dismiss
                // it before moving on.
                final AlertDialog dialog = builder.create();
                takeImageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // If camera permission is missing, it is requested with code 100.
                        // onRequestPermissionsResult then resumes through
                        // proceedAfterPermission(100) once it is granted.
                        int cameraPermissionCheck = ContextCompat.checkSelfPermission(MyProfile.this, Manifest.permission.CAMERA);
                        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MyProfile.this, new String[]{Manifest.permission.CAMERA}, 100);
                        } else {
                            proceedAfterPermission(100);
                        }

                    }
                });
                uploadImageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The gallery path checks write-storage permission and requests it with
                        // code 101 when missing.
                        int permissionCheck = ContextCompat.checkSelfPermission(MyProfile.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MyProfile.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                        } else {
                            proceedAfterPermission(101);
                        }


                    }
                });
                crossIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            // Both the no-network icon and the error text retry the profile load, but only when
            // online.
            case R.id.no_network:
                NetworkChecker networkChecker = NetworkChecker.getInstance(this);
                if (networkChecker.isOnline()) {
                    loadProfile("");
                } else {
                    CommonUtil.showSnackbar(parentLayout, "Please check your internet connection");
                }
                break;
            case R.id.error_message:
                NetworkChecker networkChecker2 = NetworkChecker.getInstance(this);
                if (networkChecker2.isOnline()) {
                    loadProfile("");
                } else {
                    CommonUtil.showSnackbar(parentLayout, "Please check your internet connection");
                }
                break;
            // The full leave history screen opens only when the device is online.
            case R.id.view_more:
                NetworkChecker networkChecker3 = NetworkChecker.getInstance(this);
                if (networkChecker3.isOnline()) {
                    Intent intent = new Intent(MyProfile.this, LeaveStatus.class);
                    startActivity(intent);
                } else {
                    CommonUtil.showSnackbar(parentLayout, "Please check your internet connection");
                }
                break;
        }
    }

    /**
     * setContentView must come before setupViews, because setupViews looks up views from this
     * layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);
        setupViews();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    /**
     * The toolbar's up button acts as back and then cancels the app's notifications. Other items
     * go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                CommonUtil.cancelNotifications(this);
                isHandled = true;
        }
        return isHandled ? true : super.onOptionsItemSelected(item);
    }
}
