package com.TalviMex.android.BetterThink.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.HomePage;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/** The home tabs and what they open, from the start with a signed-in student. */
public abstract class HomeTabsTest extends StartTest {

    /** A later start of the app with Ravi (paid) signed in: the home screen. */
    protected HomePage home() {
        storeSignedIn();
        return (HomePage) launch();
    }

    /** The student took and submitted a test on 1 March 2024 (answering all, or none, right): its attempt id. */
    protected String submitted(String betaId, String testId, boolean allRight) throws Exception {
        String attempt = new JSONObject(post("test_json", "test_id=" + testId + "&user_id=" + betaId)).getString("test_taken_id");
        JSONArray answers = new JSONArray();
        JSONArray sections = server.tests.tests.get(testId).getJSONArray("sections");
        for (int s = 0; s < sections.length(); s++) {
            JSONArray questions = sections.getJSONObject(s).getJSONArray("question_array");
            for (int q = 0; q < questions.length(); q++) {
                String key = new String(Base64.getDecoder().decode(questions.getJSONObject(q).getString("answer")), StandardCharsets.UTF_8);
                answers.put(new JSONObject().put("qid", questions.getJSONObject(q).getString("question_id")).put("useranswer", allRight ? key : "u"));
            }
        }
        // the app URL-encodes the answers' JSON before the form encodes it again
        String json = URLEncoder.encode(new JSONObject().put("questions", answers).put("starttime", "2024-03-01 10:00:00").toString(), "UTF-8");
        post("SubmitTestJson", "ttakenid=" + attempt + "&uid=" + betaId + "&json=" + URLEncoder.encode(json, "UTF-8"));
        return attempt;
    }

    private String post(String endpoint, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/" + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The shown view with this text, under the root. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps what shows this text under the root (the text itself, or the row or tab holding it). */
    protected static void tap(View root, String text) {
        idle();
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" is not shown");
        }
        while (!view.hasOnClickListeners() && !view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    protected static void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    /** The row of a list (a RecyclerView or a ListView) that shows this text. */
    protected static View rowOf(View root, String text) {
        idle();
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" is not shown");
        }
        while (!(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The page of a tab of a screen (the home screen's, say). */
    protected static View page(FragmentActivity screen, Class<? extends Fragment> tab) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** The rows of a list, as the list shows them. */
    protected static int rows(RecyclerView list) {
        idle();
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The screen the app last asked to start, without starting it. */
    protected Intent started() {
        idle();
        return shadowOf((Application) app).peekNextStartedActivity();
    }

}
