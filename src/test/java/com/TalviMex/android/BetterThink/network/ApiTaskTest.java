/*
 * Checks the request and reply handling of the task the application object creates. The post
 * helper sends one form field to the crash report endpoint with a given service type. It collects
 * each callback result into a shared list, and waits until the first result arrives. Then the
 * tests inspect the recorded call: the common fields and token added to every request, the refusal
 * of a reply meant for another session, and the session fields left out for one service type.
 */
package com.TalviMex.android.BetterThink.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.ServerTest;
import com.TalviMex.android.BetterThink.util.EDProcess;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.junit.Test;

public class ApiTaskTest extends ServerTest {
    private static final String URL = "https://portal.example/app/exam_prep_app_upgraded/exam_prep.php/crash_report";
    /**
     * The callback adds to this list, and post waits until it is no longer empty.
     */
    private final List<String> replies = new ArrayList<>();

    private void post(int serviceType) throws InterruptedException {
        ApiTask task = BetterThink.getInstance().createApiTask();
        // Only the result field is added here, so every other field checked below must come from
        // the task itself.
        task.configure(app, URL, new FormBody.Builder().add("result", "r"), serviceType,
                (result, type, success) -> replies.add(result));
        task.execute();
        await(() -> !replies.isEmpty());
    }

    @Test
    public void requestCarriesCommonFieldsAndTokenAndReplyReachesCallback() throws Exception {
        post(141);

        BackendServer.Call call = server.calls("crash_report").get(0);
        assertEquals("r", call.field("result"));
        assertEquals("1", call.field("dev"));
        assertEquals("android", call.field("platform"));
        assertEquals("bt", call.field("app_type"));
        assertEquals("17", call.field("app_flag"));
        assertEquals("17", call.field("version"));
        assertTrue(call.field("device_details").startsWith("MANUFACTURER="));
        // When not signed in, the beta_idd field is still sent, but empty.
        assertEquals("", call.field("beta_idd"));
        // With no sign-in, the token sent is the encKey form of a fixed value.
        assertEquals(EDProcess.encKey("1340076"), call.token);
        assertTrue(replies.get(0).contains("Report received"));
    }

    @Test
    public void signedInReplyWithAnotherSessionsTokenIsRefused() throws Exception {
        // a session the server does not know: it sends back the token the request carried
        signIn("student@example.com", "9001");
        // The session token is replaced after sign-in, so the request carries a token the server
        // does not match to the session.
        BetterThink.sessionToken = EDProcess.encKey("7002");

        post(141);

        assertEquals(EDProcess.encKey("7002"), server.calls("crash_report").get(0).token);
        // That reply must reach the callback unchanged, as the server's unauthorized message.
        assertEquals("{\"success\":0,\"message\":\"Error: Unauthorized access\"}", replies.get(0));
    }

    @Test
    public void signInAndSignUpCallsLeaveOutTheSessionIds() throws Exception {
        signIn("student@example.com", "5001");

        // Service type 101 makes the task leave beta_idd out altogether, so the field reads null
        // and not empty as it does for type 141.
        post(101);

        assertEquals(null, server.calls("crash_report").get(0).field("beta_idd"));
    }
}
