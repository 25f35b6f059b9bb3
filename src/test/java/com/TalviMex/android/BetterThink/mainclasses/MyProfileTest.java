/*
 * Drives the student profile screen under Robolectric against the server inherited from
 * StudentTest, checking what the screen shows and what requests it sends. Each test signs a
 * student in, opens the screen through openProfile and waits for its data. It then taps views and
 * checks the shown text, toasts, stored preferences, and the calls and account records the server
 * kept. The photo test walks the chain of permission result, camera result and crop result in that
 * order, feeding each started intent's result back to the profile. The attendance test carries a
 * started intent into a second screen, ProfileAllAttendance.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.soundcloud.android.crop.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyProfileTest extends StudentTest {

    /**
     * Builds the activity through its full lifecycle, then waits until the leave record list has
     * an adapter; the tests take that as the sign that the profile data has arrived.
     */
    private MyProfile openProfile() throws InterruptedException {
        signInStudent();
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        RecyclerView leaves = profile.findViewById(R.id.leave_record_view).findViewById(R.id.recycler);
        await(() -> leaves.getAdapter() != null);
        return profile;
    }

    @Test
    public void profileShowsPhotoNameAndSections() throws Exception {
        MyProfile profile = openProfile();
        ImageView photo = profile.findViewById(R.id.user_img);
        // Robolectric reports -1 for a bitmap not created from a resource id, so this waits until
        // a loaded image has replaced a resource drawable.
        await(() -> shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getCreatedFromResId() == -1);

        // The first call to the files endpoint must fetch the picture named after student 5001.
        assertEquals("/files/profile_5001.png", server.calls("files").get(0).path);
        assertTrue(shows(profile, "Ravi Kumar"));
        // Each section's content is checked only after tapping its view.
        profile.findViewById(R.id.course_view).performClick();
        assertTrue(shows(profile, "IELTS Academic"));
        profile.findViewById(R.id.fee_view).performClick();
        assertTrue(shows(profile, "Amount: 8000"));
        assertTrue(shows(profile, "Pending"));
        profile.findViewById(R.id.attendance_view).performClick();
        assertTrue(shows(profile, "75%"));
        profile.findViewById(R.id.leave_record_view).performClick();
        assertTrue(shows(profile, "23 Dec to 24 Dec - 2024"));
    }

    @Test
    public void photoTakenAndCroppedSquareIsUploadedAndProfileReloads() throws Exception {
        MyProfile profile = openProfile();
        // Registers an activity for the image-capture intent in the shadow package manager, so the
        // camera intent the screen builds resolves to something.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp());
        // Installs PictureStore from PhotoScreensTest as the media store provider; its call method
        // answers a scan with the file's own uri.
        Robolectric.setupContentProvider(PhotoScreensTest.PictureStore.class, MediaStore.AUTHORITY);
        profile.findViewById(R.id.pencil_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.take_image_text).performClick();
        shadowOf(profile).grantPermissions(Manifest.permission.CAMERA);
        // The screen gets the permission result directly, with request code 100, after the
        // permission has been granted on its shadow.
        profile.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        // The camera app writes its photo where it was asked to
        Intent capture = shadowOf(profile).getNextStartedActivity();
        // The uri the screen passed to the camera; a 400x300 JPEG is written there so the crop
        // step gets a non-square picture.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream photo = app.getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        }
        // The result data is null, so the screen has to find the photo at the output uri it chose
        // itself.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);

        // The crop screen cuts a square and gives it back
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Aspect 1:1 in both extras makes the crop screen cut a square.
        assertEquals(1, crop.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.getIntExtra("aspect_y", 0));
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // Done counts once the crop frame is up (it is set up in the background)
        await(() -> {
            // Every poll clicks Done again; clicks made before the crop frame is ready leave the
            // screen open, so the loop ends only once it finishes.
            cropScreen.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            return cropScreen.isFinishing();
        });
        // Copies the crop screen's result code and intent back to the profile.
        shadowOf(profile).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        // Two profile calls: one when the screen opened, and one for the reload after the upload.
        await(() -> server.calls("student_profile").size() == 2);
        BackendServer.Call upload = server.calls("photo_change_request").get(0);
        assertEquals("5001", upload.field("beta_id"));
        assertTrue(upload.files.get("photo").length > 0);
        // The account keeps the upload as Base64 in photo_for_approval, so equality shows that the
        // same bytes reached the account.
        assertEquals(Base64.getEncoder().encodeToString(upload.files.get("photo")), server.account("5001").getString("photo_for_approval"));
        await(() -> "Your new photo has been sent for approval".equals(snackbar(profile)));
        await(() -> shows(profile, "Updated image is pending for approval"));
    }

    @Test
    public void usernameOfFourToTwentyCharactersIsStored() throws Exception {
        // Only the lower bound is exercised: "rk" (2 characters) is refused with a toast and no
        // request, while "ravi_k" (6) is accepted.
        MyProfile profile = openProfile();
        profile.findViewById(R.id.change_username).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.username);

        name.setText("rk");
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("Enter atleast 4 characters", ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls("username_change_request").isEmpty());

        name.setText("ravi_k");
        dialog.findViewById(R.id.submit).performClick();
        await(() -> !dialog.isShowing());
        assertEquals("Your username is now ravi_k", ShadowToast.getTextOfLatestToast());
        assertEquals("ravi_k", PreferenceHelper.getString(app, "user_name"));
        assertEquals("ravi_k", server.account("5001").getString("user_name"));
        // After a successful change, the change_username button is no longer shown.
        assertFalse(profile.findViewById(R.id.change_username).isShown());
    }

    @Test
    public void attendanceOfTappedBatchIsListedAndSpinnerSwitchesBatch() throws Exception {
        MyProfile profile = openProfile();
        profile.findViewById(R.id.attendance_view).performClick();
        shows(profile, "");
        RecyclerView batches = profile.findViewById(R.id.attendance_view).findViewById(R.id.recycler);
        // Taps the second batch row (index 1); the attendance screen it opens then has "Spoken
        // Evening" selected.
        batches.getChildAt(1).performClick();

        Intent open = shadowOf(profile).getNextStartedActivity();
        ProfileAllAttendance attendance = Robolectric.buildActivity(ProfileAllAttendance.class, open).setup().get();
        Spinner spinner = attendance.findViewById(R.id.spinner);
        await(() -> spinner.getAdapter() != null);
        assertEquals("Spoken Evening", spinner.getSelectedItem());
        assertTrue(shows(attendance, "Absent"));
        assertFalse(shows(attendance, "Leave"));

        // Switching to the first batch swaps the records, from Absent to Leave.
        spinner.setSelection(0);
        assertTrue(shows(attendance, "Leave"));
        assertFalse(shows(attendance, "Absent"));
    }

    /**
     * A minimal ResolveInfo with only a package and activity name, which is enough for the intent
     * to resolve.
     */
    private static ResolveInfo cameraApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "CameraActivity";
        return info;
    }
}
