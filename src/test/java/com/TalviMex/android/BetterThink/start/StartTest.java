package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.TalviMex.android.BetterThink.AfterSplashNew1;
import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.ServerTest;
import com.TalviMex.android.BetterThink.mainclasses.LoginActivity;
import com.TalviMex.android.BetterThink.mainclasses.SignupActivityNew;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app as a new user meets it: the launcher is started as Android starts it, and each screen
 * a screen starts is started in turn from the Intent it sent.
 */
public abstract class StartTest extends ServerTest {

    /** The app keeps its last alert in a static: an earlier test's must not pass for this one's. */
    @Before
    public void noAlertYet() {
        CommonUtil.alertDialog = null;
    }

    /** Starts the launcher and returns the screen it leads to (itself when it stays). */
    protected Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, AfterSplashNew1.class.getName());
        Activity launcher = Robolectric.buildActivity(AfterSplashNew1.class, main).setup().get();
        Activity next = nextOrNull();
        return next == null ? launcher : next;
    }

    /** The screen most recently started (by any screen), now started itself; fails if none was. */
    protected Activity next() {
        Activity next = nextOrNull();
        assertNotNull("no screen was started", next);
        return next;
    }

    /** The screen most recently started, now started itself, or null. */
    @SuppressWarnings("unchecked")
    protected Activity nextOrNull() {
        idle();
        Intent intent = shadowOf((Application) app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        if (intent.getComponent() == null) {
            throw new AssertionError("started " + intent);
        }
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in on the login screen as a student does; the login screen. */
    protected LoginActivity logIn(String user, String password) throws Exception {
        introSeen();
        LoginActivity login = (LoginActivity) launch();
        type(login, R.id.input_email, user);
        type(login, R.id.input_password, password);
        click(login, R.id.loginButton);
        grantAsked(login);
        return login;
    }

    /** From the start, signs in as a student does; the home screen it leads to. */
    protected HomePage signInAs(String user, String password) throws Exception {
        logIn(user, password);
        awaitStarted();
        return next(HomePage.class);
    }

    /** Waits until a screen starts another (after a reply of the server, say). */
    protected void awaitStarted() throws InterruptedException {
        await(() -> shadowOf((Application) app).peekNextStartedActivity() != null);
    }

    /** The next screen started, which must be of this kind. */
    protected <T extends Activity> T next(Class<T> screen) {
        Activity next = next();
        assertEquals(screen, next.getClass());
        return screen.cast(next);
    }

    /** Drops the screens started so far without starting them. */
    protected void forgetStarted() {
        while (shadowOf((Application) app).getNextStartedActivity() != null) {
            // drop
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** The user allows what the screen last asked for; Android then tells the screen. */
    protected static void grantAsked(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertNotNull("no permission was asked for", asked);
        // Android's permission screen, which the user answers here
        Intent prompt = shadowOf((Application) screen.getApplicationContext()).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", prompt.getAction());
        shadowOf((Application) screen.getApplicationContext()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        idle();
    }

    /**
     * Opens the home screen's drawer. The toolbar's menu button starts its slide, which runs as the
     * screen is drawn; Robolectric does not draw, so the drawer is put where the slide ends.
     */
    protected static void openDrawer(Activity home) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
    }

    protected static void closeDrawer(Activity home) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        idle();
    }

    /** Taps an item of the home screen's drawer. */
    protected static void drawerItem(Activity home, int id) {
        openDrawer(home);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Signs in the paid student Ravi Kumar as the login reply stores him (what a later start finds). */
    protected void storeSignedIn() {
        PreferenceHelper.putString(app, "version", String.valueOf(CommonUtil.getAppVersionCode(app)));
        PreferenceHelper.putString(app, "user_name", "ravi.kumar");
        PreferenceHelper.putString(app, "password", "secret123");
        PreferenceHelper.putString(app, "user_id", "3001");
        PreferenceHelper.putString(app, "beta_id", "5001");
        PreferenceHelper.putString(app, "account_type", "1");
        PreferenceHelper.putString(app, "c_name", "Ravi Kumar");
        PreferenceHelper.putString(app, "image", server.url() + "/files/profile_5001.png");
        PreferenceHelper.putInt(app, "mobile_verification", 1);
        PreferenceHelper.putInt(app, "city_show", 1);
    }

    /** The intro has been seen on this device (a later start). */
    protected void introSeen() {
        PreferenceHelper.putString(app, "version", String.valueOf(CommonUtil.getAppVersionCode(app)));
    }

    /** Picks a country code in the searchable list the screen opened, as a user would: search, then tap. */
    protected static void pickCountry(String search, String code) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((SearchView) picker.findViewById(R.id.searchView)).setQuery(search, false);
        idle();
        RecyclerView list = picker.findViewById(R.id.country_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), code)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(code + " is not listed for " + search);
    }

    /** Types a code into code boxes (it spreads over the boxes as the user types). */
    protected static void typeCode(Activity screen, int boxesId, String code) {
        ((EditText) ((ViewGroup) screen.findViewById(boxesId)).getChildAt(0)).setText(code);
        idle();
    }

    /** From the start, the sign-up form filled and sent: name, e-mail, country code, mobile, password. */
    protected SignupActivityNew signUp(String name, String email, String search, String code, String mobile) {
        introSeen();
        Activity login = launch();
        click(login, R.id.sign_up);
        SignupActivityNew form = next(SignupActivityNew.class);
        type(form, R.id.input_name, name);
        type(form, R.id.input_email, email);
        if (!code.equals("+91")) {
            click(form, R.id.relative_countryCode);
            pickCountry(search, code);
        }
        type(form, R.id.input_mobile, mobile);
        type(form, R.id.input_password, "learner1");
        click(form, R.id.sign_up);
        return form;
    }

}
