/*
 * Receives push data messages from Firebase Cloud Messaging, decides whether each one is meant for
 * the signed-in user, can store it in the local Notifications table, and posts a system
 * notification whose tap opens a screen chosen by the numeric type field. onMessageReceived reads
 * the data map, downloads an optional image into the static largeIcon, and fills the statics
 * betaId and imageUrl before it calls showNotification, which reads them, so that order must be
 * kept. showNotification maps the type to an Intent and builds a big-picture or big-text
 * notification depending on whether imageUrl is empty. toJsonValue and toJsonArray turn the data
 * into the stored extra_params JSON, and onNewToken keeps the latest token in preferences.
 */
package com.TalviMex.android.BetterThink.fcm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.mainclasses.MyProfile;
import com.TalviMex.android.BetterThink.mainclasses.MyTests;
import com.TalviMex.android.BetterThink.mainclasses.NotificationWebView;
import com.TalviMex.android.BetterThink.mainclasses.RateYourCenter;
import com.TalviMex.android.BetterThink.mainclasses.UploadCertificate;
import com.TalviMex.android.BetterThink.mainclasses.WebLinkNew;
import com.TalviMex.android.BetterThink.test_platform.ScoreCard;
import com.TalviMex.android.BetterThink.test_platform.TestInfo;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.CommonUtil.LogLevel;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.TalviMex.android.BetterThink.util.CommonUtil.LogLevel.ERROR;
import static com.TalviMex.android.BetterThink.util.CommonUtil.logMessage;

public class MyFcmListenerService extends FirebaseMessagingService {
    /**
     * Fetched again on every message; when it is null nothing is saved and no notification is
     * shown, because all later work sits inside the null check.
     */
    DatabaseManager dbHelper;
    /**
     * Static so showNotification can read it: it holds the stored beta_id read in
     * onMessageReceived just before showNotification is called.
     */
    static String betaId;
    /**
     * Last downloaded image, shared with showNotification; it is only replaced when a message
     * carries a non-empty image value, and it is null if the download or decode failed.
     */
    static Bitmap largeIcon;
    String user_id;
    /**
     * Static and shared with showNotification, which uses it to choose between the picture layout
     * and the text layout; it is reset to an empty string for every message without an image key.
     */
    static String imageUrl="";

    /**
     * Handles only the data payload: a message with an empty data map does nothing here.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String,String> extras=remoteMessage.getData();
        logMessage(ERROR, "message=", remoteMessage.toString());
        logMessage(ERROR, "data=", extras.toString());

        // The database is looked up per message, not cached across service instances.
        dbHelper = CommonUtil.getDatabase(getApplicationContext());
        logMessage(ERROR, "dbHelper =", String.valueOf(dbHelper != null));

        if (!extras.isEmpty()) {
            logMessage(ERROR, "bundle received", "Extras=" + extras.toString());
            try {

                String message = extras.get("message");
                String title = extras.get("title");
                String type = extras.get("type");
                user_id = extras.get("user_id");

                logMessage(ERROR, " received====", message + ":" + title + ":" + type + ":" + user_id);
                // Resetting to an empty string when the key is missing keeps an earlier message's
                // image URL from leaking into this notification.
                imageUrl = extras.containsKey("image") ? extras.get("image") : "";
                if (!imageUrl.equalsIgnoreCase("")) {
                    // Blocking network download; the messaging library runs this callback off the
                    // main thread, so the call is allowed here.
                    largeIcon = loadBitmap(imageUrl);
                }
                // Stored as "na" when the message carries no url key, so the url column never gets
                // a null from this path.
                String url = "na";
                if (extras.containsKey("url"))
                    url = extras.get("url");

                if (dbHelper != null) {
                    logMessage(ERROR, "DBHELPER====","Contains");
                    boolean save=false;
                    // Only a save value equal to "1" after trimming stores the message; any other
                    // value or a missing key just shows it.
                    if(extras.containsKey("save") && extras.get("save").trim().equalsIgnoreCase("1")) {
                        save = true;
                        logMessage(ERROR,"SAVE====", "1");
                    }
                    try{
                        // Read before the filter below and left in the static field for
                        // showNotification.
                        betaId = PreferenceHelper.getString(getApplicationContext(), "beta_id");
                        // Operator precedence groups this as type "0" OR (non-empty user_id AND it
                        // matches the stored user_id or the beta_id). So type "0" passes for every
                        // user, while type "3" with user_id "42" passes only if "42" is the stored
                        // user_id or beta_id. A null type or user_id throws here and is caught at
                        // the inner catch, so nothing is shown.
                        if (type.equalsIgnoreCase("0") || !user_id.trim().isEmpty() && (user_id.equalsIgnoreCase(PreferenceHelper.getString(getApplicationContext(), "user_id")) || user_id.equalsIgnoreCase(betaId))) {
                            JSONObject extraObj = new JSONObject();
                            Set<String> keys = extras.keySet();
                            // Every data entry is copied, including title, message and type, so
                            // extra_params holds the full payload.
                            for (String key : keys) {
                                try {
                                    // Data values are Strings, so toJsonValue returns each one
                                    // unchanged; a failing key is logged and skipped while the
                                    // rest are still copied.
                                    extraObj.put(key, toJsonValue(extras.get(key)));
                                } catch (JSONException e) {
                                    logMessage(LogLevel.ERROR, "JSONException", e.toString());
                                }
                            }

                            logMessage(ERROR, "" + save, "" + extras.toString());
                            if (save) {
                                logMessage(ERROR, "" + save + "INNER IFFFF", "" + extras.toString());
                                ContentValues initialValues = new ContentValues();
                                initialValues.put("notification_received_id", user_id);
                                initialValues.put("title", title);
                                initialValues.put("url", url);
                                initialValues.put("message", message);
                                initialValues.put("date", CommonUtil.getCurrentDateTime());
                                initialValues.put("extra_params", extraObj.toString());
                                // A non-numeric type throws NumberFormatException here, before the
                                // row is inserted and before any notification is shown.
                                initialValues.put("type", Integer.parseInt(type));
                                dbHelper.insertRow("Notifications", initialValues);
                            }
                        } else {
                            // Messages addressed to someone else are neither stored nor shown.
                            return;
                        }

                        logMessage(ERROR, "user", "id= " + betaId + " received= " + user_id);
                        // Parsed a second time because the save branch may be skipped; the same
                        // non-numeric type would throw here too.
                        int notificationType = Integer.parseInt(type);
                        showNotification(this, notificationType, title, message, extras);
                        logMessage(ERROR, "notification0",
                                "type=" + notificationType + ",title=" + title + ",message=" + message + ",extras=" + extras);
                        return;

                    }
                    catch (Exception ex) {
                        // Any failure in filtering, saving or parsing the type ends here, so the
                        // message is logged and no notification is posted.
                        logMessage(LogLevel.ERROR, "Notification Exception", ex.toString());
                    }
                }
            } catch (Exception e) {
                // The same fixed text is logged whatever exception reached this point.
                logMessage(LogLevel.ERROR, "Notification", "save parameter not received");
            }
        }
    }


    /**
     * Called with each new registration token; the value overwrites the previous fcm_token in
     * preferences, so only the latest token is kept.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        logMessage(ERROR, "token=", s);
        logMessage(ERROR, "token11111=", s);
        PreferenceHelper.putString(this,"fcm_token",s);
    }

    /**
     * Builds and posts one notification for an accepted message. It depends on betaId and imageUrl
     * already being set by onMessageReceived, and it swallows every exception, so a message that
     * cannot be turned into an intent or a notification is logged and dropped without a retry.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void showNotification( Context context,
                                          int type, String title, String message, Map<String,String> extras) {

        long when = System.currentTimeMillis();
        logMessage(LogLevel.ERROR, "notification", "type=" + type + ",title=" + title + ",message=" + message + ",extras=" + extras);
        // Type 0 is shown to everyone; other types need a non-empty beta_id. A null betaId throws
        // here and the exception reaches the caller's catch.
        if (type == 0 || !betaId.equals("")) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "BT_CHANNEL_0");
            // The channel must exist before notify on Android O and later, or the notification is
            // not shown; creating it here on every call covers a first run, and re-creating an
            // existing channel id keeps the user's channel settings.
            createNotificationChannel(notificationManager);
            // An empty title falls back to the app name string resource.
            if (title.length() <= 0) {
                title = context.getString(R.string.app_name);
            }
            Intent intent = null;
            try {
                switch (type) {
                    case 0:
                        intent = new Intent(context, NotificationWebView.class);
                        // The web view receives the message's link value under the url key, not
                        // the stored url field.
                        intent.putExtra("url", extras.get("link"));
                        intent.putExtra("title", title);
                        break;
                    case 1:
                        intent = new Intent(context, HomePage.class);
                        break;
                    case 2:
                        try {
                            // If building the view intent throws, the tap opens the store page for
                            // this app's package instead.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extras.get("link")));
                        } catch (Exception e) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                        }
                        break;
                    case 3:
                        intent = new Intent(context, ScoreCard.class);
                        intent.putExtra("main_cat_id", extras.get("cat_id"));
                        intent.putExtra("test_id", extras.get("test_id"));
                        intent.putExtra("ttaken_id", extras.get("ttaken_id"));
                        // handle and isMock must be numeric strings; a missing or non-numeric
                        // value throws and the outer catch drops the whole notification.
                        intent.putExtra("handle", Integer.parseInt(extras.get("handle")));
                        intent.putExtra("main_cat_name", extras.get("cat_name"));
                        intent.putExtra("no_entry_in_database", true);
                        intent.putExtra("isMock",Integer.parseInt(extras.get("isMock")));

                        intent.putExtra("came_from_notifications",true);
                        logMessage(ERROR, "predid", "=" + extras.get("cat_id"));
                        logMessage(ERROR, "TEST_ID", "=" + extras.get("test_id"));
                        logMessage(ERROR, "TTAKEN_ID", "=" + extras.get("ttaken_id"));
                        logMessage(ERROR, "handle", "=" + Integer.parseInt(extras.get("handle")));
                        logMessage(ERROR, "Pref_name", "= " + extras.get("cat_name"));
                        logMessage(ERROR, "isMock", "= " + Integer.parseInt(extras.get("isMock")));
                        break;


                    case 4:
                        intent = new Intent(context, MyTests.class);
                        break;
                    case 5:
                        intent = new Intent(context, UploadCertificate.class);
                        intent.putExtra("image_link", extras.get("image_link"));
                        break;
                    case 6:
                        intent = new Intent(context, TestInfo.class);
                        intent.putExtra("test_id", extras.get("test_id"));
                        // lang and isMock are parsed as integers, so the same rule as type 3
                        // applies: a bad value drops the notification.
                        intent.putExtra("lang", Integer.parseInt(extras.get("lang")));
                        intent.putExtra("isMock", Integer.parseInt(extras.get("isMock")));
                        intent.putExtra("main_cat_id", extras.get("cat_id"));
                        // came_from_upcoming defaults to 1 when the key is absent; when present it
                        // must be numeric.
                        intent.putExtra("came_from_upcoming",extras.containsKey("came_from_upcoming") ? Integer.parseInt(extras.get("came_from_upcoming")) :1);
                        intent.putExtra("no_entry_in_database", true);
                        intent.putExtra("main_cat_name", extras.get("cat_name"));
                        break;
                    case 7:
                        intent = new Intent(context, RateYourCenter.class);
                        break;
                    case 8:
                        intent = new Intent(context, HomePage.class);
                        intent.putExtra("tab", extras.get("tab"));
                        break;
                    case 9:
                        intent = new Intent(context, MyProfile.class);
                        break;
                    case 10:
                        // The static cached link on the target screen is cleared before it is
                        // opened with the new link.
                        WebLinkNew.cachedLink = "";
                        intent = new Intent(context, WebLinkNew.class);
                        intent.putExtra("link", extras.get("link"));
                        intent.putExtra("header_txt", title);

                        intent.putExtra("get_auto_login", 1);
                        break;
                }

                // Type 0 gets no extra fields or flags. A type outside 0 to 10 leaves intent null,
                // so the first putExtra throws and the outer catch drops the notification.
                if (type != 0) {
                    // Stores the inverse of isAppInBackground, so true here means the app was
                    // found in the foreground.
                    intent.putExtra("app_in_bg", !isAppInBackground(context));
                    intent.putExtra("type", type);
                    intent.putExtra("title", title);
                    intent.putExtra("message", message);
                    // CLEAR_TOP removes the activities above the target when it is already in the
                    // task, instead of stacking a second copy on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // The request code is the current time truncated to int, for example when
                // 4294967397 gives 101, so notifications posted at different milliseconds get
                // separate PendingIntents. ONE_SHOT lets each be fired once, and IMMUTABLE is
                // required when targeting Android 12 and later.
                PendingIntent pintent = PendingIntent.getActivity(context, (int) when, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                // Supplies the notification id, 0 to 99, which never equals the summary id 100
                // used by showGroupSummary.
                Random rand = new Random();
                logMessage(LogLevel.ERROR, "INSIDE", "NOTIFICATION img=" + imageUrl.toString().trim().length());
                // An image URL was received: show the downloaded bitmap
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && imageUrl.toString().trim().length() != 0) {
                    Notification notification = null;
                    // Android N and later use the two-argument fromHtml and join the group that
                    // the summary bundles.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        logMessage(LogLevel.ERROR, "INSIDE", "VERSION_CODES.N");

                        notificationBuilder.setContentTitle(title);

                        notificationBuilder.setContentText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                        notificationBuilder.setGroup("group_key_bt");
                        notificationBuilder.setContentIntent(pintent);
                        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                        notificationBuilder.setWhen(when);
                        notificationBuilder.setVibrate(new long[]{1000, 1000, 1000});
                        notificationBuilder.setLights(Color.RED, 300, 100);
                        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                        notificationBuilder.setColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        // The expanded layout shows the downloaded bitmap with the message as the
                        // summary line; a null largeIcon leaves the picture empty.
                        NotificationCompat.BigPictureStyle bigTextStyle = new NotificationCompat.BigPictureStyle();
                        bigTextStyle.bigPicture(largeIcon);

                        bigTextStyle.setSummaryText(message);
                        notificationBuilder.setStyle(bigTextStyle);
                        notification = notificationBuilder.build();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        logMessage(LogLevel.ERROR, "INSIDE", "VERSION_CODES.JELLY_BEAN");
                        // Lollipop and later also set the accent color; the branch below does not.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            logMessage(LogLevel.ERROR, "INSIDE", "VERSION_CODES.LOLLIPOP");

                            notificationBuilder.setContentTitle(title);
                            notificationBuilder.setContentText(Html.fromHtml(message));
                            notificationBuilder.setContentIntent(pintent);
                            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                            notificationBuilder.setWhen(when);
                            notificationBuilder.setVibrate(new long[]{1000, 1000, 1000});
                            notificationBuilder.setLights(Color.RED, 300, 100);
                            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                            NotificationCompat.BigPictureStyle bigTextStyle = new NotificationCompat.BigPictureStyle();
                            bigTextStyle.bigPicture(largeIcon);
                            bigTextStyle.setSummaryText(message);
                            notificationBuilder.setStyle(bigTextStyle);
                            notification = notificationBuilder.build();


                        } else {
                            logMessage(LogLevel.ERROR, "INSIDE", "else");

                            notificationBuilder.setContentTitle(title);
                            notificationBuilder.setContentText(Html.fromHtml(message));
                            notificationBuilder.setContentIntent(pintent);
                            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                            notificationBuilder.setWhen(when);
                            notificationBuilder.setVibrate(new long[]{1000, 1000, 1000});
                            notificationBuilder.setLights(Color.RED, 300, 100);
                            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);

                            NotificationCompat.BigPictureStyle bigTextStyle = new NotificationCompat.BigPictureStyle();
                            bigTextStyle.bigPicture(largeIcon);
                            bigTextStyle.setSummaryText(message);
                            notificationBuilder.setStyle(bigTextStyle);
                            notification = notificationBuilder.build();
                        }


                    }
                    // AUTO_CANCEL removes the notification when tapped. On Android O and later
                    // sound and vibration come from the channel, so these defaults only take
                    // effect on older levels.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;

                    // A random id means a new message normally adds a notification instead of
                    // replacing the previous one.
                    notificationManager.notify(rand.nextInt(100), notification);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Posting the summary on each message keeps one summary with id 100 for
                        // the group; later calls replace it.
                        showGroupSummary(context, notificationManager);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && imageUrl.toString().trim().length() == 0)  {
                    logMessage(LogLevel.ERROR, "INSIDE", "JELLY_BEAN" + imageUrl.toString().trim().length());
                    Notification notification = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        logMessage(LogLevel.ERROR, "INSIDE", "N" + imageUrl.toString().trim().length());

                        notificationBuilder.setContentTitle(title);
                        notificationBuilder.setContentText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                        notificationBuilder.setGroup("group_key_bt");
                        notificationBuilder.setContentIntent(pintent);
                        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                        notificationBuilder.setWhen(when);
                        notificationBuilder.setLights(Color.RED, 300, 100);
                        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                        notificationBuilder.setColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        notificationBuilder.setVibrate(new long[]{1000, 1000, 1000});


                        // The expanded text is the raw message, while the collapsed line uses the
                        // HTML-parsed version.
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

                        bigTextStyle.bigText(message);
                        notificationBuilder.setStyle(bigTextStyle);
                        notification = notificationBuilder.build();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        logMessage(LogLevel.ERROR, "INSIDE", "JBEAN" + imageUrl.toString().trim().length());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            logMessage(LogLevel.ERROR, "INSIDE", "LOLLIPOP" + imageUrl.toString().trim().length());
                            notificationBuilder.setContentTitle(title);
                            notificationBuilder.setContentText(Html.fromHtml(message));
                            notificationBuilder.setContentIntent(pintent);
                            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                            notificationBuilder.setWhen(when);

                            notificationBuilder.setLights(Color.RED, 300, 100);
                            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                            notificationBuilder.setColor(ContextCompat.getColor(context,R.color.colorPrimary));
                            notificationBuilder.setVibrate(new long[]{1000, 1000, 1000});

                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                            bigTextStyle.bigText(message);
                            notificationBuilder.setStyle(bigTextStyle);
                            notification = notificationBuilder.build();

                        } else {
                            logMessage(LogLevel.ERROR, "INSIDE", "else" + imageUrl.toString().trim().length());
                            notificationBuilder.setContentTitle(title);
                            notificationBuilder.setContentText(Html.fromHtml(message));
                            notificationBuilder.setContentIntent(pintent);
                            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                            notificationBuilder.setWhen(when);
                            notificationBuilder.setLights(Color.RED, 300, 100);
                            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);

                            notificationBuilder.setVibrate(new long[]{1000, 1000, 1000});

                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                            bigTextStyle.bigText(message);
                            notificationBuilder.setStyle(bigTextStyle);
                            notification = notificationBuilder.build();
                        }


                    }
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    notificationManager.notify(rand.nextInt(100), notification);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        showGroupSummary(context, notificationManager);
                    }
                }
                else {
                    // Reached only when the SDK is below JELLY_BEAN, since the two branches above
                    // together cover every image URL length on newer levels.
                    logMessage(LogLevel.ERROR, "INSIDE", "else--");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        logMessage(LogLevel.ERROR, "INSIDE", "else--N");
                        notificationBuilder.setContentTitle(title);
                        notificationBuilder.setContentText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                        notificationBuilder.setGroup("group_key_bt");
                        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                        notificationBuilder.setWhen(when);
                        notificationBuilder.setVibrate(new long[]{1000, 1000, 1000});
                    }
                    else {
                        logMessage(LogLevel.ERROR, "INSIDE", "else--N else");
                        notificationBuilder.setContentTitle(title);
                        notificationBuilder.setContentText(Html.fromHtml(message));
                        notificationBuilder.setContentIntent(pintent);
                        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                        notificationBuilder.setWhen(when);
                        notificationBuilder.setVibrate(new long[]{1000, 1000, 1000});
                    }

                    Notification notification = notificationBuilder.build();

                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    notificationManager.notify(rand.nextInt(100), notification);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        showGroupSummary(context, notificationManager);
                    }
                }
            } catch (Exception e) {
                // a notification that cannot be built is dropped and logged
                logMessage(LogLevel.ERROR, "Notification Exception", e.toString());
            }

        }
    }

    /**
     * Does nothing below Android O, where channels do not exist; the id matches the one given to
     * every builder in this file.
     */
    private static void createNotificationChannel(NotificationManager mNotificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("BT_CHANNEL_0", "Acme Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Posts the group summary for group_key_bt with the fixed id 100, so repeated calls replace a
     * single summary rather than adding more. The empty content text and launcher icon give it no
     * message text of its own.
     */
    public static void showGroupSummary(Context context, NotificationManager notificationManager) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,  "BT_CHANNEL_0");
        builder.setContentText("");

        builder.setAutoCancel(true);
        // The launcher bitmap is decoded from resources on every call.
        Bitmap bitmapDrawable = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        builder.setLargeIcon(bitmapDrawable);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setGroup("group_key_bt");
        builder.setGroupSummary(true);
        int summaryId = 100;
        Notification summaryNotification = builder.build();
        notificationManager.notify(summaryId, summaryNotification);
    }


    /**
     * Returns true unless the app's package is found in the foreground; any exception during the
     * check leaves the default true.
     */
    public static boolean isAppInBackground(Context mContext) {
        boolean isInBackground = true;
        try {
            final ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Lollipop and later: a foreground process whose package list contains this package
            // marks the app as not in the background.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(mContext.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            }
            else {
                // Older levels look only at the single top task and compare its top activity's
                // package with this app's.
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().equals(mContext.getPackageName())) {
                    isInBackground = false;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return isInBackground;
    }

    /**
     * Converts one value into something JSONObject accepts: null becomes JSONObject.NULL, JSON
     * types, boxed primitives and Strings pass unchanged, collections, arrays and maps are
     * wrapped, other java.* objects become their toString, and anything else returns null. For
     * example int[]{1, 2} becomes [1,2] through toJsonArray, and a java.util.Date becomes its
     * string form.
     */
    public static Object toJsonValue(Object input) {
        if (input == null) {
            return JSONObject.NULL;
        }
        if (input instanceof JSONArray || input instanceof JSONObject) {
            return input;
        }
        // Covers values already equal to JSONObject.NULL, which are kept as they are.
        if (input.equals(JSONObject.NULL)) {
            return input;
        }
        try {
            if (input instanceof Collection) {
                return new JSONArray((Collection) input);
            }
            else if (input.getClass().isArray()) {
                return toJsonArray(input);
            }
            else if (input instanceof Map) {
                return new JSONObject((Map) input);
            }
            else if (input instanceof Boolean ||
                    input instanceof Byte ||
                    input instanceof Character ||
                    input instanceof Double ||
                    input instanceof Float ||
                    input instanceof Integer ||
                    input instanceof Long ||
                    input instanceof Short ||
                    input instanceof String) {
                return input;
            }
            else if (input.getClass().getPackage().getName().startsWith("java.")) {
                return input.toString();
            }
        }
        catch (Exception ignored) {
            // values that cannot be converted become null
        }
        // Reached both when conversion throws and when no case matches.
        return null;
    }

    public static void doNothing() { }

    /**
     * Walks any array, primitive or object, through reflection; Array.get boxes primitives, and
     * each element goes back through toJsonValue, so nested arrays become nested JSON arrays.
     */
    public static JSONArray toJsonArray(Object input) throws JSONException {
        JSONArray result = new JSONArray();
        if (!input.getClass().isArray()) {
            // Guards direct callers; toJsonValue only calls this after its own isArray check.
            throw new JSONException("Not a primitive array: " + input.getClass());
        }
        final int length = Array.getLength(input);
        for (int i = 0; i < length; ++i) {
            result.put(toJsonValue(Array.get(input, i)));
        }
        return result;
    }
    /**
     * Downloads and decodes an image; returns null on an IOException, and decodeStream also
     * returns null when the bytes are not a decodable image.
     */
    public Bitmap loadBitmap(String url)
    {
        HttpURLConnection conn = null;
        try
        {
            // The URL is passed through serverUrl before the connection is opened.
            conn = (HttpURLConnection) new URL(BetterThink.serverUrl(url)).openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed before the outer finally disconnects the connection, on
                // success and on failure alike.
                in.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }
}
