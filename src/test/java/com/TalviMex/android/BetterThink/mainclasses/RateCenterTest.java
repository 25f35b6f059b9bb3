/*
 * Covers the helpdesk form: picking photos from an album or the camera, previewing and deleting
 * them, and submitting with a background upload. The helpers chain the flow: openHelpdesk fills
 * the form, choosePhotos taps Browse and a source, returnResult hands a finished screen's result
 * back, and submitAndUpload runs the started upload service and collects the server's image upload
 * calls. Each photo goes up in its own images_file.php call numbered by image_row, and the account
 * record keeps the feedback together with its photos. A form without a title starts no service.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.backgroundservices.BackgroundSheetUploading;
import com.TalviMex.android.BetterThink.camera.CameraActivity;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RateCenterTest extends StudentTest {

    /** The helpdesk form of a paid student, with a title and a message. */
    private RateCenter openHelpdesk() {
        // Title index 2 is sent as "Faculty", as the upload assertions below show.
        signInStudent();
        RateCenter helpdesk = Robolectric.buildActivity(RateCenter.class).setup().get();
        ((Spinner) helpdesk.findViewById(R.id.title)).setSelection(2);
        ((EditText) helpdesk.findViewById(R.id.input_message)).setText("The projector in room 2 is broken");
        return helpdesk;
    }

    /** Browse, then the image source at this index (0 gallery, 1 camera): the screen it opens. */
    private static Intent choosePhotos(RateCenter helpdesk, int source) {
        helpdesk.findViewById(R.id.browse).performClick();
        // Browse opens a list dialog, and clicking an item starts the chosen source screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        return shadowOf(helpdesk).getNextStartedActivity();
    }

    private static <T extends Activity> void returnResult(Activity caller, Intent started, T screen) {
        // Passes the finished screen's result code and intent to the caller as its activity
        // result.
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void writeJpeg(OutputStream out) throws Exception {
        // The stream passed in is closed here by try-with-resources once the 640x480 JPEG is
        // written.
        try (OutputStream photo = out) {
            ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        }
    }

    /** Submits and runs the upload service the screen starts; waits for this many photo uploads. */
    private List<BackendServer.Call> submitAndUpload(RateCenter helpdesk, int photos) throws Exception {
        // Submitting starts a service instead of uploading; handleIntent runs that service's work
        // on the test thread.
        helpdesk.findViewById(R.id.submit).performClick();
        Intent service = shadowOf(helpdesk).getNextStartedService();
        Robolectric.buildIntentService(BackgroundSheetUploading.class, service).handleIntent();
        // Waits for exactly this many upload calls and returns all of them in call order.
        await(() -> server.calls("images_file.php").size() == photos);
        return server.calls("images_file.php");
    }

    @Test
    public void pickedPhotosPreviewedAndOneDeletedAreUploadedInBackground() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Two JPEGs in Pictures give the album selector two images to pick.
        pictures.mkdirs();
        writeJpeg(new java.io.FileOutputStream(new File(pictures, "room.jpg")));
        writeJpeg(new java.io.FileOutputStream(new File(pictures, "projector.jpg")));
        RateCenter helpdesk = openHelpdesk();

        Intent pick = choosePhotos(helpdesk, 0);
        // The gallery is opened with a limit of 30 photos.
        assertEquals(30, pick.getIntExtra("limit", 0));
        AlbumSelectActivity album = Robolectric.buildActivity(AlbumSelectActivity.class, pick).setup().get();
        ListView images = album.findViewById(android.R.id.list);
        for (int i = 0; i < 2; i++) {
            images.performItemClick(images.getAdapter().getView(i, null, images), i, i);
        }
        // button1 confirms the two picked images.
        album.findViewById(android.R.id.button1).performClick();
        returnResult(helpdesk, pick, album);
        // The label is plural for two photos and singular, "Picture 1", after one is deleted.
        assertTrue(shows(helpdesk, "Pictures 2"));

        helpdesk.findViewById(R.id.tv_picture_count).performClick();
        Intent preview = shadowOf(helpdesk).getNextStartedActivity();
        FullScreenPreviewWithDeleteActivity photos = Robolectric.buildActivity(FullScreenPreviewWithDeleteActivity.class, preview).setup().get();
        assertEquals("1/2", photos.getSupportActionBar().getTitle().toString());
        // The first photo, which is on view when the preview opens, is the one the menu action
        // removes; back then returns the remaining list.
        String deleted = preview.getStringArrayListExtra("photos").get(0);
        shadowOf(photos).clickMenuItem(R.id.action_ok);
        photos.onBackPressed();
        returnResult(helpdesk, preview, photos);
        assertTrue(shows(helpdesk, "Picture 1"));
        // Starting the gallery again and cancelling leaves the one remaining photo in place.
        shadowOf(helpdesk).receiveResult(choosePhotos(helpdesk, 0), Activity.RESULT_CANCELED, null);  // backing out keeps it

        BackendServer.Call upload = submitAndUpload(helpdesk, 1).get(0);
        await(() -> "Thanks. Your feedback will be published soon.".equals(snackbar(helpdesk)));
        assertEquals("3001", upload.field("user_id"));
        assertEquals("Faculty", upload.field("title"));
        assertEquals("The projector in room 2 is broken", upload.field("message"));
        // The only photo left is row 0.
        assertEquals("0", upload.field("image_row"));
        assertTrue(upload.files.get("photo").length > 0);
        // The upload's timestamp must not start with the deleted file's base name, so the uploaded
        // photo is not the deleted one.
        assertTrue(!upload.field("timestamp").startsWith(new File(deleted).getName().replace(".jpg", "")));
        JSONObject kept = server.account("3001").getJSONArray("feedback").getJSONObject(0);
        assertEquals("Faculty: The projector in room 2 is broken", kept.getString("title") + ": " + kept.getString("message"));
        assertEquals(Base64.getEncoder().encodeToString(upload.files.get("photo")), kept.getJSONArray("photos").getString(0));
        // The screen finishes only after the main looper is advanced by two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(helpdesk.isFinishing());
    }

    @Test
    public void photosTakenWithTheCameraAreUploadedOneAfterAnother() throws Exception {
        RateCenter helpdesk = openHelpdesk();
        // Granting the camera permission on the application means no permission request is
        // answered in this test.
        shadowOf(helpdesk.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp());

        Intent open = choosePhotos(helpdesk, 1);
        // A count of 0 tells the camera screen that no photos have been picked yet.
        assertEquals(0, open.getIntExtra("count", -1));
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        for (int i = 0; i < 2; i++) {
            // The first capture starts when the camera screen opens, and later ones start on
            // tapping camera_take; each writes a JPEG to its output uri and returns OK.
            if (i > 0) {
                camera.findViewById(R.id.camera_take).performClick();
            }
            Intent capture = shadowOf(camera).getNextStartedActivity();
            writeJpeg(app.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
            shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        }
        camera.findViewById(R.id.camera_done).performClick();
        returnResult(helpdesk, open, camera);
        assertTrue(shows(helpdesk, "Pictures 2"));

        List<BackendServer.Call> uploads = submitAndUpload(helpdesk, 2);
        // Rows follow the upload order, 0 then 1.
        assertEquals("0", uploads.get(0).field("image_row"));
        assertEquals("1", uploads.get(1).field("image_row"));
        assertEquals(2, server.account("3001").getJSONArray("feedback").getJSONObject(0).getJSONArray("photos").length());
    }

    @Test
    public void helpdeskNeedsATitle() throws Exception {
        RateCenter helpdesk = openHelpdesk();
        ((Spinner) helpdesk.findViewById(R.id.title)).setSelection(0);
        helpdesk.findViewById(R.id.submit).performClick();
        assertTrue(shows(helpdesk, "Please enter title"));
        assertEquals(null, shadowOf(helpdesk).getNextStartedService());
    }

    /**
     * The same minimal camera ResolveInfo as in MyProfileTest.
     */
    private static ResolveInfo cameraApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "CameraActivity";
        return info;
    }
}
