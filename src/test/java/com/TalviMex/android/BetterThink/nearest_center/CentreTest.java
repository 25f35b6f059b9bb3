/*
 * Opens the centre screens the way their callers do, and reads what they show by walking the
 * visible view tree. open builds a screen, and follow builds the screen another one started. texts
 * and withText search depth-first and skip hidden subtrees. centreNames reads the adapter's static
 * list, but only while the list is shown.
 */
package com.TalviMex.android.BetterThink.nearest_center;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TalviMex.android.BetterThink.ServerTest;
import com.TalviMex.android.BetterThink.nearest_center.adapter.NearestCentreAdapter;
import com.TalviMex.android.BetterThink.nearest_center.model.CentreInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Opens the centre screens as their callers do and reads what they show. */
abstract class CentreTest extends ServerTest {

    /** The list as the dashboard opens it after the user picked Pune. */
    protected NearestCentreList openListNearPune() throws InterruptedException {
        // Permissions are granted before the screen is built, so they hold from its first
        // lifecycle call.
        grantLocation();
        Intent intent = new Intent(app, NearestCentreList.class)
                .putExtra("isCameFromDashboard", "1")
                .putExtra("latitude", "18.5204")
                .putExtra("longitude", "73.8567")
                .putExtra("address", "Pune, Maharashtra");
        NearestCentreList list = open(NearestCentreList.class, intent);
        // This returns only after the first page of centres has arrived.
        await(() -> !centreNames(list).isEmpty());
        return list;
    }

    protected void grantLocation() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Besides setup(), this reports window focus to the screen, which setup() does not do.
        return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
    }

    /** The screen the given one started, opened as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The intent is taken off the queue either way. A missing intent or one for another class
        // fails with the intent in the message.
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + next);
        }
        return open(screen, next);
    }

    /** The names on the centre cards of the shown list, top to bottom. */
    protected static List<String> centreNames(NearestCentreList list) {
        List<String> names = new ArrayList<>();
        // The adapter's centres list is static, so it is shared by every list screen. A hidden
        // list, or one without an adapter, reports no names even when that list still holds
        // entries.
        if (list.centreList.getVisibility() == View.VISIBLE && list.centreList.getAdapter() != null) {
            for (CentreInfo centre : NearestCentreAdapter.centres) {
                names.add(centre.getName());
            }
        }
        return names;
    }

    /** The texts of the shown text views under a view, in order. */
    protected static List<String> texts(View root) {
        List<String> found = new ArrayList<>();
        collect(root, found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        // An invisible or gone view is skipped with all its children. Texts come depth-first,
        // parent before children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The shown view under root whose text is the given one. */
    protected static View withText(View root, String text) {
        // This uses the same walk as collect but stops at the first exact text match, or returns
        // null when there is none.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static View screen(Activity activity) {
        // The window's root sits above the content view, so the whole window is searched.
        return activity.getWindow().getDecorView();
    }
}
