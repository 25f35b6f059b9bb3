/*
 * Checks that CommonUtil's error and crash reports reach the test backend with their form fields,
 * and that some inputs send nothing. Each test calls a report method on the app, waits until
 * server.reports holds the expected count, then reads the first recorded call by field name.
 */
package com.TalviMex.android.BetterThink.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.ServerTest;

import okhttp3.FormBody;

import org.json.JSONException;
import org.junit.Test;

public class ErrorReportTest extends ServerTest {

    @Test
    public void errorReportArrivesWithItsFields() throws Exception {
        // Report type 101 is expected back as the string "101", and the builder's user_name field
        // arrives next to type, result and exception.
        CommonUtil.sendErrorReport(app, 101, new FormBody.Builder().add("user_name", "ravi"), "<html>",
                new JSONException("Value <html> cannot be converted"));
        await(() -> server.reports.size() == 1);

        BackendServer.Call report = server.reports.get(0);
        assertEquals("101", report.field("type"));
        assertEquals("<html>", report.field("result"));
        assertEquals("ravi", report.field("user_name"));
        // The exception field only has to contain the message, not equal it.
        assertTrue(report.field("exception").contains("Value <html> cannot be converted"));
    }

    @Test
    public void crashReportArrivesWithItsFields() throws Exception {
        // A crash report with a null exception is still expected to be sent.
        CommonUtil.sendCrashReport(app, "https://cms.example/feeds", "not json", null);
        await(() -> server.reports.size() == 1);

        BackendServer.Call report = server.reports.get(0);
        assertEquals("https://cms.example/feeds", report.field("url"));
        assertEquals("not json", report.field("result"));
    }

    @Test
    public void emptyRepliesAndOtherExceptionsAreNotReported() throws Exception {
        // The first three calls are expected to send nothing: an empty reply, an exception other
        // than JSONException, and a crash whose message mentions a running activity.
        CommonUtil.sendErrorReport(app, 101, null, "", new JSONException("x"));
        CommonUtil.sendErrorReport(app, 101, null, "reply", new IllegalStateException("x"));
        CommonUtil.sendCrashReport(app, "u", "reply", new RuntimeException("is your activity running?"));
        CommonUtil.sendCrashReport(app, "u", "last", null);
        await(() -> server.reports.size() == 1);

        // The one report recorded must therefore be the crash report whose result is "last".
        assertEquals("last", server.reports.get(0).field("result"));
    }
}
