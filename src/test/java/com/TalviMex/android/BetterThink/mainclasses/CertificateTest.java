/*
 * Drives the certificate screen of a signed-in student against the test server. The screen fetches
 * the student's certificate, shows its image, saves a copy to the public downloads folder and
 * shares that copy. It is also opened with an image link in its intent, as a push message opens
 * it, and then it hides sharing. For a student with no issued certificate, the second test checks
 * the sample image instead.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CertificateTest extends StudentTest {

    /**
     * Counts the image as shown only once the view holds a bitmap drawable, and the awaits below
     * poll on this.
     */
    private static boolean imageShown(UploadCertificate screen) {
        ImageView image = screen.findViewById(R.id.imageview);
        return image.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void certificateIsShownSavedAndShared() throws Exception {
        signInStudent();
        // Registers a mail app that accepts image sends, so the share intent has a target, and the
        // package check below depends on it.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, IntentFilter.create(Intent.ACTION_SEND, "image/*"));
        UploadCertificate certificate = Robolectric.buildActivity(UploadCertificate.class).setup().get();
        await(() -> imageShown(certificate));

        assertEquals("3001", server.calls("bt_certificate").get(0).field("user_id"));
        assertEquals("/files/certificate_5001.png", server.calls("files").get(0).path);
        // Exactly one file in downloads lets the share URI below be matched against that saved
        // copy.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
        assertTrue(certificate.findViewById(R.id.upload).isShown());
        certificate.findViewById(R.id.upload).performClick();
        // The button starts a chooser that wraps the real share intent. Its content-scheme stream
        // ends in the saved file's name, so the saved copy is what gets shared.
        Intent chooser = shadowOf(certificate).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith(saved[0].getName()));

        Intent push = new Intent(app, UploadCertificate.class).putExtra("image_link", server.url() + "/files/certificate_5001.png");
        UploadCertificate pushed = Robolectric.buildActivity(UploadCertificate.class, push).setup().get();  // as its push opens it
        await(() -> imageShown(pushed));
        assertFalse(pushed.findViewById(R.id.upload).isShown());
    }

    @Test
    public void withoutACertificateTheSampleIsShownAndNotShared() throws Exception {
        // Signs in another account with account type 0. For this account the screen reports that
        // no certificate has been issued.
        signIn("asha.verma", "5002");
        PreferenceHelper.putString(app, "account_type", "0");
        UploadCertificate certificate = Robolectric.buildActivity(UploadCertificate.class).setup().get();
        await(() -> shows(certificate, "Your certificate has not been issued yet"));

        certificate.findViewById(R.id.sample_certificate_btn).performClick();
        await(() -> imageShown(certificate));
        // Index 1 is the second certificate call: the first was made when the screen opened, and
        // the second is the sample request flagged sample=1.
        assertEquals("1", server.calls("bt_certificate").get(1).field("sample"));
        assertEquals("/files/certificate_sample.png", server.calls("files").get(0).path);
        assertFalse(certificate.findViewById(R.id.upload).isShown());
    }
}
