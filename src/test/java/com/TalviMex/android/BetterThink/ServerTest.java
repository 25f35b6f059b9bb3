package com.TalviMex.android.BetterThink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.core.content.FileProvider;

import backend.BackendServer;

import com.TalviMex.android.BetterThink.backgroundservices.BackgroundUploading;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Runs each test against a new stand-in server, with the app's traffic pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected BackendServer server;
    protected Context app;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        System.setProperty("betterthink.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // A device has an id; Robolectric's has none until one is set
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        BetterThink.sessionToken = "";
        // As on a device, external storage is mounted and holds the app's external files
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(app.getExternalFilesDir(null).toPath().getParent().getParent().getParent());
        // FileProvider keeps the roots of an earlier test's folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Each test has a new device: the database and the job scheduler of an earlier test are
        // kept in statics (DatabaseManager's instance, JobIntentService's enqueuers)
        DatabaseManager.instance = null;
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // and Material's snackbar queue, which would keep an earlier test's snackbar as the one shown
        Class<?> snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager");
        Method snackbarManager = snackbars.getDeclaredMethod("getInstance");
        snackbarManager.setAccessible(true);
        for (String shown : new String[] {"currentSnackbar", "nextSnackbar"}) {
            Field record = snackbars.getDeclaredField(shown);
            record.setAccessible(true);
            record.set(snackbarManager.invoke(null), null);
        }
    }

    @After
    public void stopServer() throws InterruptedException {
        // The app's network tasks run on AsyncTask's pool: their replies land in this test, not the next
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        server.stop();
        System.clearProperty("betterthink.server");
    }

    protected void signIn(String userName, String betaId) {
        PreferenceHelper.putString(app, "user_name", userName);
        PreferenceHelper.putString(app, "beta_id", betaId);
    }

    /** Runs the main looper until the condition holds (background work runs on real threads). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The text of the snackbar shown on the screen, or null. */
    protected static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

    /** The system runs the queued upload (BackgroundUploading) on a thread of its own. */
    protected void runQueuedUpload() throws Exception {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertEquals(1, jobs.getAllPendingJobs().size());
        jobs.cancelAll();
        BackgroundUploading service = Robolectric.setupService(BackgroundUploading.class);
        Method work = BackgroundUploading.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        Thread thread = new Thread(() -> {
            try {
                work.invoke(service, new Intent(app, BackgroundUploading.class));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Network savedNetwork;
    private NetworkInfo savedInfo;

    /** Takes the device's network away, or gives it back. */
    protected void setOnline(boolean online) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        if (online) {
            shadowOf(connectivity).addNetwork(savedNetwork, savedInfo);
        } else {
            savedNetwork = connectivity.getAllNetworks()[0];
            savedInfo = connectivity.getNetworkInfo(savedNetwork);
            shadowOf(connectivity).clearAllNetworks();
        }
    }
}
