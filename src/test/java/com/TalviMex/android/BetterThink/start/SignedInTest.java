package com.TalviMex.android.BetterThink.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.TalviMex.android.BetterThink.fcm.MyFcmListenerService;
import com.google.firebase.messaging.FcmBroadcastProcessor;

import org.robolectric.Robolectric;

/** From the start, a student signs in on the login screen and lands on the home screen; push messages reach the app. */
abstract class SignedInTest extends StartTest {

    /** Firebase delivers a data message (keys and values) to the app's messaging service, as on a device. */
    protected void push(String... data) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        new FcmBroadcastProcessor(app).process(message);
        Intent delivery = shadowOf((Application) app).getNextStartedService();
        Robolectric.buildService(MyFcmListenerService.class, delivery).create().startCommand(0, 1);
    }

    /** A message for Ravi (beta id 5001) of a type, with its title and more keys. */
    protected void pushForRavi(String type, String title, String... more) {
        String[] data = new String[8 + more.length];
        String[] head = {"type", type, "title", title, "message", title + ": open the app", "user_id", "5001"};
        System.arraycopy(head, 0, data, 0, 8);
        System.arraycopy(more, 0, data, 8, more.length);
        push(data);
    }

    /** The notification shown with this title, once the service has posted it (on its worker thread). */
    protected Notification shown(String title) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] found = new Notification[1];
        await(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
