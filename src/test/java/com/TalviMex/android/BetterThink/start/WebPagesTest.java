/*
 * Covers two kinds of in-app page: WebLinkNew, opened from a push notification through the
 * server's auto-login link, and WebLink, opened from an online test's code hub. The pushed
 * notification's contentIntent is sent to start WebLinkNew, which calls userLoginLink with the
 * stored beta id, user name and password and then loads the page with a session. page() fetches
 * the loaded URL again to read its HTML, and the tests call the bridge registered as
 * ANDROID_FUNCTION directly. loading() reads the loader that CommonUtil keeps in a static.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.webkit.WebView;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.barcode.SimpleScannerActivity;
import com.TalviMex.android.BetterThink.mainclasses.BarcodeDetails;
import com.TalviMex.android.BetterThink.mainclasses.WebLink;
import com.TalviMex.android.BetterThink.mainclasses.WebLinkNew;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The in-app web pages. The WebView of Robolectric runs no JavaScript, so the test reads the
 * page the app loaded and calls the page's bridge as the page's script and button do.
 */
public class WebPagesTest extends SignedInTest {

    /**
     * Reopens the WebView's last loaded URL from the JVM and decodes the body as UTF-8; this works
     * only when that URL is served by the test server.
     */
    private static String page(WebView view) throws Exception {
        try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A null loadingDialog means no loader has been shown since it was last cleared.
     */
    private static boolean loading() {
        return CommonUtil.loadingDialog != null && CommonUtil.loadingDialog.isShowing();
    }

    @Test
    public void autoLoginPageOfAPushOpensSignedInAndClosesFromThePage() throws Exception {
        signInAs("ravi.kumar", "secret123");
        // The "link" pair is appended after pushForRavi's eight head values, so ten values reach
        // push().
        pushForRavi("10", "Challenge of the week", "link", "/mobile/challenge_zone.php");
        shown("Challenge of the week").contentIntent.send();
        WebLinkNew challenge = next(WebLinkNew.class);
        WebView view = challenge.findViewById(R.id.webview);
        // The page URL is loaded only after the login-link reply, so the test waits for it.
        await(() -> shadowOf(view).getLastLoadedUrl() != null);

        BackendServer.Call login = server.calls("userLoginLink").get(0);
        // The b value is the beta id 5001, not the user id 3001 that is also stored.
        assertEquals("5001", login.decoded("b"));
        assertEquals("ravi.kumar", login.decoded("u"));
        assertEquals("secret123", login.decoded("p"));
        // Only the prefix is checked, because the session value comes from the server.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(server.url() + "/mobile/challenge_zone.php?session="));
        String html = page(view);
        assertTrue(html.contains("Signed in as Ravi Kumar"));
        assertTrue(html.contains("ANDROID_FUNCTION.STOPLOADING()"));

        WebLinkNew.WebLinkJsBridge bridge = (WebLinkNew.WebLinkJsBridge) shadowOf(view).getJavascriptInterface("ANDROID_FUNCTION");
        // STOPLOADING then BACKBUTTONPRESS reproduce the page's own script followed by its back
        // button, after which the screen finishes.
        bridge.STOPLOADING();
        bridge.BACKBUTTONPRESS();
        assertTrue(challenge.isFinishing());
    }

    @Test
    public void autoLoginPageOpenedOfflineSignsInOnceTriedAgain() throws Exception {
        signInAs("ravi.kumar", "secret123");
        pushForRavi("10", "Challenge of the week", "link", "/mobile/challenge_zone.php");
        Notification challengeShown = shown("Challenge of the week");
        // Going offline only after the notification is posted lets the push arrive while the page
        // is opened without a network.
        setOnline(false);
        challengeShown.contentIntent.send();
        WebLinkNew challenge = next(WebLinkNew.class);
        // Offline, no loader is left showing.
        assertFalse(loading());

        setOnline(true);
        // Back online, try_again repeats the login-link request that was skipped offline.
        click(challenge, R.id.try_again);
        WebView view = challenge.findViewById(R.id.webview);
        await(() -> shadowOf(view).getLastLoadedUrl() != null);
        assertEquals("5001", server.calls("userLoginLink").get(0).decoded("b"));
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(server.url() + "/mobile/challenge_zone.php?session="));
    }

    @Test
    public void codeOfAnOnlineTestOpensItsPageWhichStopsTheLoaderAndCloses() throws Exception {
        HomePage home = signInAs("ravi.kumar", "secret123");
        click(home, R.id.home);
        SimpleScannerActivity scanner = next(SimpleScannerActivity.class);
        // The code is typed instead of scanned, since the scanner screen takes a typed test id.
        type(scanner, R.id.ed_test_id, "PTE-WEB1");
        click(scanner, R.id.btn_search_sol);
        BarcodeDetails hub = next(BarcodeDetails.class);
        // The hub shows content_layer only once the test's details have arrived from the server.
        await(() -> hub.findViewById(R.id.content_layer).isShown());
        click(hub, R.id.take_test_layer);

        WebLink online = next(WebLink.class);
        WebView view = online.findViewById(R.id.webview);
        assertEquals("PTE Online Mock", online.getTitle().toString());
        // This page gets the beta id as a query parameter and no session, so the exact URL is
        // compared.
        assertEquals(server.url() + "/mobile/online_mock.php?beta_id=5001", shadowOf(view).getLastLoadedUrl());
        assertTrue(page(view).contains("Signed in as Ravi Kumar"));
        // The loader stays up until the page calls STOPLOADING.
        assertTrue(loading());
        WebLink.JsBridge bridge = (WebLink.JsBridge) shadowOf(view).getJavascriptInterface("ANDROID_FUNCTION");
        bridge.STOPLOADING();
        assertFalse(loading());
        bridge.BACKBUTTONPRESS();
        assertTrue(online.isFinishing());
    }

    @Test
    public void autoLoginIsRefusedOnceThePasswordChangedOrForAnUnknownPage() throws Exception {
        signInAs("ravi.kumar", "secret123");
        // The server's password now differs from the stored "secret123", so the login link is
        // refused.
        server.account("5001").put("password", "changed99");
        pushForRavi("10", "Challenge of the week", "link", "/mobile/challenge_zone.php");
        shown("Challenge of the week").contentIntent.send();
        WebLinkNew refused = next(WebLinkNew.class);
        await(() -> shows(refused, "Please sign in again to open this page"));

        // The stored password then matches again, so the second refusal comes from the unknown
        // page and not from the password.
        PreferenceHelper.putString(app, "password", "changed99");
        pushForRavi("10", "Old page", "link", "/mobile/gone.php");
        shown("Old page").contentIntent.send();
        WebLinkNew gone = next(WebLinkNew.class);
        await(() -> shows(gone, "This page is not available"));
    }
}
