package com.TalviMex.android.BetterThink.mainclasses;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TalviMex.android.BetterThink.ServerTest;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;

/** A signed-in paid student (Ravi Kumar, beta id 5001, user id 3001) and what the screens show. */
public abstract class StudentTest extends ServerTest {

    /** Each test starts with an empty app database (the app keeps one open in a static). */
    @Before
    public void newDatabase() {
        DatabaseManager.instance = null;
    }

    protected void signInStudent() {
        signIn("ravi.kumar", "5001");
        PreferenceHelper.putString(app, "user_id", "3001");
        PreferenceHelper.putString(app, "account_type", "1");
        PreferenceHelper.putString(app, "c_name", "Ravi Kumar");
        PreferenceHelper.putString(app, "password", "secret123");
    }

    /** As await, for work that loads many classes the first time (uploads): up to a minute. */
    protected static void awaitLong(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 5 && !done.getAsBoolean(); i++) {
            try {
                await(done);
            } catch (AssertionError stillWaiting) {
                // wait again
            }
        }
        await(done);
    }

    /** The text of the snackbar shown on the screen, or null. */
    protected static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Whether a shown TextView under the root has this text. */
    protected static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the screen shows this text, once its next frames are drawn. */
    protected static boolean shows(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shows(activity.getWindow().getDecorView(), text);
    }
}
