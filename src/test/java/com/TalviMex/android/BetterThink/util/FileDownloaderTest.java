package com.TalviMex.android.BetterThink.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.ServerTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FileDownloaderTest extends ServerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void downloadsIntoTheAppFolderAndOpensTheFile() throws Exception {
        File local = new File(CommonUtil.getAppDataDir(activity) + "sample_writing.pdf");

        new FileDownloader(activity, local.getPath(), "https://cms.example/files/sample_writing.pdf");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertArrayEquals(Files.readAllBytes(BackendServer.DATA.resolve("files/sample_writing.pdf")),
                Files.readAllBytes(local.toPath()));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void fileAlreadyThereOpensWithoutDownload() throws Exception {
        File local = new File(CommonUtil.getAppDataDir(activity) + "kept.pdf");
        Files.write(local.toPath(), "%PDF-1.4".getBytes());

        new FileDownloader(activity, local.getPath(), "https://cms.example/files/kept.pdf");

        assertTrue(server.calls("files").isEmpty());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
