/*
 * Checks that the image slider, gallery and image picker screens show the pictures passed to them
 * or found on the device. PictureStore is installed as the media store provider and answers every
 * query with the files of the Pictures folder; MyProfileTest reuses it for its camera flow. Each
 * test writes files of chosen sizes into Pictures and DCIM/Camera before installing the provider,
 * because a query lists the folder as it is at that moment. Grid counts are read from adapters
 * after the main looper has been idled, so the tab fragments have loaded.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.TouchImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The photo screens nothing starts (README) show the images they are given or find. */
public class PhotoScreensTest extends MediaScreensTest {

    /** The device's media store: the image files of the Pictures folder. */
    public static class PictureStore extends ContentProvider {
        /**
         * Returning true marks the provider as loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection, selection and order are all ignored; each file in Pictures
            // becomes a row with its path and the bucket "Pictures". The folder must already exist
            // when queried, and the tests create it first.
            MatrixCursor images = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            for (String name : pictures.list()) {
                images.addRow(new Object[]{new File(pictures, name).getPath(), "Pictures"});
            }
            return images;
        }

        /** A scanned file (Android scans a camera's file:// output for an app targeting 29) keeps its file uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever the method, the argument path comes back as a file uri under EXTRA_STREAM.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the JPEG type.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The store is read-only: insert gives no uri, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Creates the folder if needed and writes a file of the given size, e.g. 250 gives 256000
     * bytes; it returns the file's path.
     */
    private static String file(File folder, String name, int kilobytes) throws Exception {
        folder.mkdirs();
        return Files.write(new File(folder, name).toPath(), new byte[kilobytes * 1024]).toString();
    }

    @Test
    public void eachShowsTheImagesItIsGivenOrFinds() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Pictures holds a 250 KB and a 20 KB file, and DCIM/Camera holds a 90 KB file that the
        // store's query does not list.
        List<String> given = new ArrayList<>(List.of(file(pictures, "notes.jpg", 250), file(pictures, "thumb.jpg", 20)));
        file(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), "IMG_1.jpg", 90);
        Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY);

        FullScreenImageSlider slider = Robolectric.buildActivity(FullScreenImageSlider.class,
                new Intent(app, FullScreenImageSlider.class).putStringArrayListExtra("data", new ArrayList<>(given))).setup().get();
        ViewPager pages = slider.findViewById(R.id.pager);
        // One page for each of the two given paths.
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(pages.getChildAt(0).findViewById(R.id.imgDisplay) instanceof TouchImageView);
        // The close button on a page finishes the slider.
        pages.getChildAt(0).findViewById(R.id.btnClose).performClick();
        assertTrue(slider.isFinishing());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Only one of the two Pictures files appears in the gallery grid.
        assertEquals(1, ((GridView) gallery.findViewById(R.id.gridView)).getAdapter().getCount());

        ImagePicker picker = Robolectric.buildActivity(ImagePicker.class).setup().get();
        ViewPager tabs = picker.findViewById(R.id.viewpager);
        // Tab 1 is the Gallery tab; idling the main looper after switching to it lets its fragment
        // build its view and load.
        assertEquals("Gallery", tabs.getAdapter().getPageTitle(1));
        tabs.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // the camera's photo on the Camera tab, the large picture on the Gallery tab
        for (Fragment tab : picker.getSupportFragmentManager().getFragments()) {
            assertEquals(1, ((GridView) tab.getView().findViewById(R.id.gridView)).getAdapter().getCount());
        }
        // Exactly two fragments exist, so the loop above checked both tabs.
        assertEquals(2, picker.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theImagePickerRecreatedStillReloadsItsTabs() throws Exception {
        file(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "notes.jpg", 250);
        file(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), "IMG_1.jpg", 90);
        Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY);

        // recreate() destroys and rebuilds the activity, so the tabs' fragments are restored
        // rather than newly added, and they still have to load their grids.
        ImagePicker picker = Robolectric.buildActivity(ImagePicker.class).setup().recreate().get();
        ((ViewPager) picker.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment tab : picker.getSupportFragmentManager().getFragments()) {
            assertEquals(1, ((GridView) tab.getView().findViewById(R.id.gridView)).getAdapter().getCount());
        }
    }
}
