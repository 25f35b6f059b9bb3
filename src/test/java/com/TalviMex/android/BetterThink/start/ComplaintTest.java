/*
 * Tests the feedback tab on the home screen. The first test loads the app's icon font file with
 * AWT and checks that every row icon's text can be drawn in it. The second files a helpdesk
 * complaint with one photo picked from a fake gallery image. It deletes that photo in the
 * full-screen preview and submits the complaint. It expects the message to be posted with no
 * service started. Results from the album and preview screens are passed back by hand with
 * receiveResult, in the order the app would receive them.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.mainclasses.FullScreenPreviewWithDeleteActivity;
import com.TalviMex.android.BetterThink.mainclasses.RateCenter;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The feedback tab's rows and the helpdesk complaint one of them opens. */
public class ComplaintTest extends StartTest {

    @Test
    public void theRowsIconsAreGlyphsOfTheirFont() throws Exception {
        // The icon font is read from the assets folder on the test machine's file system, not
        // through the Android asset manager.
        Font awesome = Font.createFont(Font.TRUETYPE_FONT, new File("src/main/assets/fonts/awesome.ttf"));
        storeSignedIn();
        HomePage home = (HomePage) launch();
        click(home, R.id.feedback);
        for (int id : new int[] {R.id.ftIcon, R.id.mtIcon, R.id.rcIcon, R.id.fcIcon, R.id.feedbackIcon, R.id.btIcon}) {
            String icon = ((TextView) home.findViewById(id)).getText().toString();
            // canDisplayUpTo returns -1 only when the font has a glyph for every character in the
            // string.
            assertEquals(icon + " is drawn", -1, awesome.canDisplayUpTo(icon));
        }
    }

    @Test
    public void theOnlyPhotoDeletedInThePreviewIsNotSent() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A blank 320 by 240 JPEG in the public pictures folder gives the album picker one image
        // to list.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "leak.jpg"));
        HomePage home = signInAs("ravi.kumar", "secret123");
        click(home, R.id.feedback);
        click(home, R.id.file_complaint_row);
        RateCenter complaint = next(RateCenter.class);
        ((Spinner) complaint.findViewById(R.id.title)).setSelection(1);
        type(complaint, R.id.input_message, "The roof of room 3 leaks");
        click(complaint, R.id.browse);
        // The browse dialog's first item opens the album picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlbumSelectActivity album = next(AlbumSelectActivity.class);
        ListView images = album.findViewById(android.R.id.list);
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        // Confirming the album returns the chosen image to the complaint screen through the result
        // passed on the next line.
        click(album, android.R.id.button1);
        shadowOf(complaint).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // One chosen photo shows as the label Picture 1.
        assertTrue(shows(complaint, "Picture 1"));

        click(complaint, R.id.tv_picture_count);
        FullScreenPreviewWithDeleteActivity preview = next(FullScreenPreviewWithDeleteActivity.class);
        shadowOf(preview).clickMenuItem(R.id.action_ok);
        // The delete in the preview asks for confirmation, and the looper is idled so the preview
        // sets its result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(complaint).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // With the only photo deleted, the picture count is hidden.
        assertFalse(complaint.findViewById(R.id.tv_picture_count).isShown());

        click(complaint, R.id.submit);
        await(() -> !server.calls("feedbacks").isEmpty());
        assertEquals("The roof of room 3 leaks", server.calls("feedbacks").get(0).field("message"));
        // With no photo left, submitting starts no service, and only the message is posted.
        assertNull(shadowOf(complaint).getNextStartedService());
    }
}
