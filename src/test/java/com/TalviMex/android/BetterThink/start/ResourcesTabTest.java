/*
 * Opens the resources tab from home and checks three kinds of entry. A PDF is downloaded into the
 * app data folder and handed to a viewer. A page opens in the in-app WebLink screen with its link
 * and header, and a link moves home's pager to another tab.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.fragments.ResourcesFragment;
import com.TalviMex.android.BetterThink.mainclasses.WebLink;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.io.File;

import org.junit.Test;

/** The resources tab. */
public class ResourcesTabTest extends HomeTabsTest {

    @Test
    public void aPdfIsDownloadedAndOpenedAPageOpensInTheAppAndATabLinkSwitchesTab() throws Exception {
        HomePage home = home();
        click(home, R.id.resources);
        View resources = page(home, ResourcesFragment.class);
        await(() -> shows(resources, "Your test history"));

        tap(resources, "Sample writings");
        // The PDF is fetched before the view intent is sent, so the intent appears only after the
        // download.
        await(() -> started() != null);
        Intent pdf = started();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        // The file name is the one the resource points to, saved under the app data folder.
        assertTrue(new File(CommonUtil.getAppDataDir(app) + "sample_writing.pdf").exists());
        // Clears the recorded start, so later checks do not pick up this PDF intent.
        forgetStarted();

        tap(resources, "Course pages");
        WebLink page = next(WebLink.class);
        assertEquals(server.url() + "/details.php?type=ielts", page.getIntent().getStringExtra("link"));
        // The entry's title becomes the screen's header text.
        assertEquals("Course pages", page.getIntent().getStringExtra("header_txt"));

        tap(resources, "Your test history");
        // This entry switches home to page index 2 instead of opening a screen.
        assertEquals(2, home.viewPager.getCurrentItem());
    }
}
