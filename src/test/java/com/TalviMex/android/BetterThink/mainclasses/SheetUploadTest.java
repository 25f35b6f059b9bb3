/*
 * Drives a writing test's answer-sheet upload from picking photos to the final server calls. Each
 * photo is a real blank JPEG in the device's Pictures folder, and its width is the only mark that
 * tells one file from another once it reaches the backend, where width() reads it back. Album and
 * camera pickers run as their own activities and hand results to TestPhases through returnResult.
 * The grid is laid out on demand so its tiles can be tapped and dragged. The later tests start
 * from sheets already saved in the app database or handed straight to the background service.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.backgroundservices.BackgroundSheetUploading;
import com.TalviMex.android.BetterThink.camera.CameraActivity;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.dragdrop.DNDAdapter;
import com.TalviMex.android.BetterThink.model.PhaseData;
import com.TalviMex.android.BetterThink.model.SheetData;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The answer-sheet upload of a writing test (TestPhases hosting UploadFragmentNew). */
public class SheetUploadTest extends MediaScreensTest {
    /** The device's Pictures folder (each test has a device of its own). */
    private static File pictures(String name) {
        // The file is not created here; photo() makes the folder and writes the file.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
    }

    /**
     * setup() takes the screen through create, start and resume. The status decides which screen
     * the tests expect: an empty status gives the upload grid, and "Submitted" gives the summary.
     */
    private TestPhases open(String testId, String status) {
        PhaseData test = new PhaseData();
        test.setTestId(testId);
        test.setTestName("IELTS Writing Task 2");
        test.setTestStatus(status);
        Intent open = new Intent(app, TestPhases.class).putExtra("data", test).putExtra("barcode", "1");
        return Robolectric.buildActivity(TestPhases.class, open).setup().get();
    }

    /**
     * The image height is three quarters of the width, so 640 gives 640×480. The pixels are all
     * black, so the width is the only thing that tells the photos apart.
     */
    private static File photo(File file, int width) throws Exception {
        // A fresh device may have no Pictures folder yet. When the folder already exists, mkdirs
        // returns false and nothing changes.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            ImageIO.write(new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        return file;
    }

    /** Taps the view, then the image source (0 album, 1 camera): the picker it opens. */
    private static Intent pick(TestPhases phases, View tapped, int source) {
        tapped.performClick();
        // The tap must open an alert listing the sources. Otherwise getLatestAlertDialog has
        // nothing, and clicking its item fails.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        // This takes the intent off the started-activity queue, so a later call sees only
        // activities started after it.
        return shadowOf(phases).getNextStartedActivity();
    }

    /**
     * The picker's setResult code and data are passed to the caller as the answer to the same
     * intent. Idling the main looper then runs whatever the caller queued before the test asserts.
     */
    private static void returnResult(Activity caller, Intent started, Activity screen) {
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks the album's photos with these names and hands them back. */
    private static void fromAlbum(TestPhases phases, Intent pick, String... names) {
        // The album is built from the intent the app started, so the extras the app put on it
        // reach the picker.
        AlbumSelectActivity album = Robolectric.buildActivity(AlbumSelectActivity.class, pick).setup().get();
        ListView images = album.findViewById(android.R.id.list);
        for (int i = 0; i < images.getAdapter().getCount(); i++) {
            // An entry is ticked only when the adapter item equals one of the given names. Names
            // missing from the album are ignored.
            if (List.of(names).contains(images.getAdapter().getItem(i))) {
                // Each click gets the row view built by the adapter, with the row index used as
                // both position and id.
                images.performItemClick(images.getAdapter().getView(i, null, images), i, i);
            }
        }
        // This confirms the ticked photos, which sets the album's result before it is returned.
        album.findViewById(android.R.id.button1).performClick();
        returnResult(phases, pick, album);
    }

    /**
     * Grants the camera permission, opens the camera screen with the intent TestPhases started,
     * and writes a JPEG of the given width where the capture intent asked for it. The capture is
     * then reported as successful, and the finished screen is handed back.
     */
    private void fromCamera(TestPhases phases, Intent open, int width) throws Exception {
        shadowOf(phases.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "Camera";
        // Robolectric's package manager knows no activity for image capture until this entry is
        // added, so without it that intent resolves to nothing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        // The photo goes to the EXTRA_OUTPUT uri that the camera screen put on its capture intent,
        // with a height of three quarters of the width, as in photo().
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // With EXTRA_OUTPUT set, the picture sits at that uri, so the result carries no data
        // intent.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        camera.findViewById(R.id.camera_done).performClick();
        returnResult(phases, open, camera);
    }

    /**
     * Idling first applies any queued adapter changes. The exact 1080×1920 measure and layout then
     * makes the GridView create child views, which getChildAt needs in order to return tiles.
     */
    private static GridView sheets(TestPhases phases) {
        GridView grid = phases.findViewById(R.id.id_dndgridview);
        shadowOf(Looper.getMainLooper()).idle();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /** The sheets' photo paths, in order. */
    private static List<String> paths(TestPhases phases) {
        List<String> paths = new ArrayList<>();
        // This reads the adapter's items field directly, so the order of the paths is the order of
        // the grid.
        for (Object sheet : ((DNDAdapter) sheets(phases).getAdapter()).items) {
            paths.add(((SheetData) sheet).getImagePath());
        }
        return paths;
    }

    /** Drops the sheet at one position on the tile at another, as a drag over the grid ends. */
    private static void drag(TestPhases phases, int from, int to) throws Exception {
        ClipData data = ClipData.newIntent("data", new Intent().putExtra("position", from));
        Method obtain = null;
        for (Method method : DragEvent.class.getDeclaredMethods()) {
            if (method.getName().equals("obtain") && Modifier.isStatic(method.getModifiers())
                    && (obtain == null || method.getParameterCount() > obtain.getParameterCount())) {
                obtain = method;
            }
        }
        Object[] args = new Object[obtain.getParameterCount()];
        // Only the first int parameter gets ACTION_DROP, and later ints get 0. For parameters
        // (int, float, float, ClipData) the arguments become DROP, 0f, 0f and data. For (Object,
        // int, int) they become null, DROP and 0, because a non-int does not clear the flag.
        boolean action = true;
        for (int i = 0; i < args.length; i++) {
            Class<?> type = obtain.getParameterTypes()[i];
            // Any other parameter type gets null.
            args[i] = type == int.class ? (action ? DragEvent.ACTION_DROP : 0) : type == float.class ? 0f
                    : type == boolean.class ? false : type == ClipData.class ? data : null;
            action &= type != int.class;
        }
        // Setting access is needed because obtain is not public. invoke is called with a null
        // receiver because the method is static.
        obtain.setAccessible(true);
        // as the system delivers the drop to the tile's drag listener
        View tile = sheets(phases).getChildAt(to);
        // View has no public getter for its drag listener, so the field is read through its
        // ListenerInfo. If the tile never got a listener, mListenerInfo is null and the second
        // lookup throws.
        View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(tile, "mListenerInfo"), "mOnDragListener");
        listener.onDrag(tile, (DragEvent) obtain.invoke(null, args));
    }

    /** The width of an uploaded sheet's photo. */
    private static int width(BackendServer.Call upload) throws Exception {
        // "photo" is the form part that holds the image bytes. Decoding it gives back the width
        // that photo() or fromCamera() wrote.
        return ImageIO.read(new ByteArrayInputStream(upload.files.get("photo"))).getWidth();
    }

    /**
     * Two album photos and one camera photo are reordered, one is replaced, one is removed, the
     * rest are reviewed and uploaded, and the test then reopens as submitted.
     */
    @Test
    public void sheetsFromAlbumAndCameraAreArrangedReviewedAndUploadedOneByOne() throws Exception {
        // The widths 640, 600 and 480, plus 320 for the camera photo, let each uploaded file be
        // told apart.
        String first = photo(pictures("page_a.jpg"), 640).getPath();
        photo(pictures("page_b.jpg"), 600);
        String replacement = photo(pictures("page_c.jpg"), 480).getPath();
        TestPhases phases = open("701", "");
        assertEquals("IELTS Writing Task 2", phases.getTitle().toString());

        // Source 0 is the album. After the first pick, the first-time image is hidden.
        fromAlbum(phases, pick(phases, phases.findViewById(R.id.first_time_image), 0), "page_a.jpg", "page_b.jpg");
        assertEquals(View.GONE, phases.findViewById(R.id.first_time_image).getVisibility());
        Intent camera = pick(phases, phases.findViewById(R.id.addmore), 1);
        // The camera intent carries count 2, the number of sheets already in the grid.
        assertEquals(2, camera.getIntExtra("count", -1));
        fromCamera(phases, camera, 320);
        // The camera's file path is made by the camera screen, so it is read from the third tile,
        // at index 2.
        String taken = paths(phases).get(2);
        View tile = sheets(phases).getChildAt(0);  // at the layout's 140dp, its ✕ above its ✎
        // 140dp converted at the device density. At density 1.5, for example, the tile is 210px
        // high.
        assertEquals(Math.round(140 * app.getResources().getDisplayMetrics().density), tile.getHeight());
        assertTrue(tile.findViewById(R.id.close).getBottom() <= tile.findViewById(R.id.update_image).getTop());

        // This moves the camera photo from position 2 onto the first tile.
        drag(phases, 2, 0);
        assertEquals(taken, paths(phases).get(0));
        // After the drop, page_a is at 1 or 2, depending on whether the drop inserts or swaps.
        // Inserting gives taken, a, b, so other is 2. Swapping gives taken, b, a, so other is 1.
        // Either way, other is page_b's slot.
        int other = paths(phases).indexOf(first) == 1 ? 2 : 1;
        // The edit icon on page_b's tile opens the album again, and page_c takes that slot.
        fromAlbum(phases, pick(phases, sheets(phases).getChildAt(other).findViewById(R.id.update_image), 0), "page_c.jpg");
        assertEquals(replacement, paths(phases).get(other));
        // Closing page_a's tile leaves two sheets: the camera photo, then the replacement.
        sheets(phases).getChildAt(paths(phases).indexOf(first)).findViewById(R.id.close).performClick();
        assertEquals(List.of(taken, replacement), paths(phases));
        // Tapping a tile opens a dialog holding the zoomable view of that sheet.
        sheets(phases).getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.touch_image_view).isShown());
        ShadowDialog.getLatestDialog().dismiss();

        phases.findViewById(R.id.proceed).performClick();
        Intent review = shadowOf(phases).getNextStartedActivity();
        CustomPhotoPagerActivity pager = Robolectric.buildActivity(CustomPhotoPagerActivity.class, review).setup().get();
        // "1/2" is the first page of the two sheets left in the grid.
        assertEquals("1/2", pager.getSupportActionBar().getTitle().toString());
        shadowOf(pager).clickMenuItem(R.id.action_ok);
        // OK asks for confirmation, and "Yes" ends the review before its result goes back to
        // TestPhases.
        tapInDialog("Yes");
        returnResult(phases, review, pager);

        await(() -> dialogShows("Uploaded Sheets 2"));
        // 100 means the bar is full once both sheets are sent.
        assertEquals(100, ((ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.progressbar)).getProgress());
        List<BackendServer.Call> uploads = server.calls("images_file.php");
        // Uploads follow grid order. Sheet 1 is the camera photo at width 320, and sheet 2 is the
        // replacement at width 480. The first goes out with an empty lot id and the second with
        // 9002, a value this test never set, so the lot comes from the first upload.
        assertEquals("1", uploads.get(0).field("sheet_no"));
        assertEquals("", uploads.get(0).field("paper_lot_id"));
        assertEquals(320, width(uploads.get(0)));
        assertEquals("2", uploads.get(1).field("sheet_no"));
        assertEquals("9002", uploads.get(1).field("paper_lot_id"));
        assertEquals(480, width(uploads.get(1)));
        tapInDialog("Dismiss");
        // Dismissing the finished dialog closes the screen. The active_sheets call then reports
        // the same lot.
        await(phases::isFinishing);
        assertEquals("9002", server.calls("active_sheets").get(0).field("paper_lot_id"));

        // Reopened as submitted, the screen shows the sheet count, 2, and hides the grid.
        TestPhases submitted = open("701", "Submitted");
        await(() -> shows(submitted, "Submitted for checking"));
        assertTrue(shows(submitted, "2"));
        assertEquals(View.GONE, submitted.findViewById(R.id.id_dndgridview).getVisibility());
    }

    @Test
    public void reopeningAfterAnInterruptedUploadSendsOnlyTheSheetsNotYetUploaded() throws Exception {
        DatabaseManager database = DatabaseManager.getInstance(app);
        ContentValues lot = new ContentValues();
        lot.put("test_id", "704");
        lot.put("user_id", "5001");
        lot.put("lot_id", "9001");
        lot.put("proceeded", "0");
        // This row ties test 704 and user 5001 to lot 9001, with proceeded still "0".
        database.insertRow("subjective_test", lot);
        for (int sheet = 1; sheet <= 3; sheet++) {
            SheetData data = new SheetData();
            data.setTestId("704");
            data.setUserId("5001");
            data.setLotId("9001");
            data.setSheetNo(String.valueOf(sheet));
            // An upload status of "1" marks a sheet as sent, and "0" marks it as pending.
            data.setUploadStatus(sheet == 1 ? "1" : "0");
            data.setImagePath(photo(pictures("essay_" + sheet + ".jpg"), 400).getPath());
            database.insertTestSheet(data);
        }
        // Going offline before opening makes the resumed upload stop at its first pending sheet.
        setOnline(false);

        TestPhases phases = open("704", "");
        assertTrue(dialogShows("Status: Waiting for network..."));
        // The count starts at 2/3 because sheet 1 is already marked uploaded.
        assertTrue(dialogShows("Current Sheet: 2/3"));
        // the student leaves the app while the sheets wait, and comes back
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(phases);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(phases);
        setOnline(true);
        tapInDialog("Retry");
        // The total of 3 includes sheet 1 from before, although only two sheets are sent now.
        await(() -> dialogShows("Uploaded Sheets 3"));
        tapInDialog("Dismiss");
        await(phases::isFinishing);

        List<BackendServer.Call> uploads = server.calls("images_file.php");
        // Exactly two calls are made, for sheets 2 and 3 in that order. Both use lot 9001 from the
        // database row, and the final active_sheets call reports it too.
        assertEquals(2, uploads.size());
        assertEquals("2", uploads.get(0).field("sheet_no"));
        assertEquals("3", uploads.get(1).field("sheet_no"));
        assertEquals("9001", uploads.get(1).field("paper_lot_id"));
        assertEquals("9001", server.calls("active_sheets").get(0).field("paper_lot_id"));
    }

    @Test
    public void sheetsSentInTheBackgroundJoinTheLotOfTheFirst() throws Exception {
        ArrayList<SheetData> sheets = new ArrayList<>();
        for (int sheet = 1; sheet <= 2; sheet++) {
            SheetData data = new SheetData();
            data.setTestId("705");
            data.setUserId("5001");
            data.setLotId("0");
            data.setSheetNo(String.valueOf(sheet));
            data.setImagePath(photo(pictures("sheet_" + sheet + ".jpg"), 300).getPath());
            sheets.add(data);
        }
        Intent upload = new Intent(app, BackgroundSheetUploading.class).putExtra("operation", "upload_sheets").putExtra("data", sheets);
        // handleIntent runs the service's work for this one intent inside the test. The await then
        // allows for uploads that finish later.
        Robolectric.buildIntentService(BackgroundSheetUploading.class, upload).handleIntent();
        await(() -> server.calls("images_file.php").size() == 2);

        List<BackendServer.Call> uploads = server.calls("images_file.php");
        // The first upload keeps the "0" it was given. The second carries 9002 and a teacher id
        // that neither sheet set.
        assertEquals("0", uploads.get(0).field("paper_lot_id"));
        assertEquals("9002", uploads.get(1).field("paper_lot_id"));
        assertEquals("610097", uploads.get(1).field("teacher_id"));
    }
}
