/*
 * A static toolbox shared by the app's screens. It builds and tears down the single loading dialog
 * and single alert dialog held in static fields, and shows toasts and snackbars. It also animates
 * view height, formats sizes, durations and date strings, and checks permissions, phone numbers
 * and running state. Several helpers read stored login values through PreferenceHelper and pass
 * them to EDProcess to build request parameters and tokens. buildTestJson turns a finished test
 * stored in the local database into the JSON body sent to the server, while sendErrorReport and
 * sendCrashReport post failures through ApiTask when the device is online.
 */
package com.TalviMex.android.BetterThink.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.constants.Constants;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.customViews.HtmlImageGetter;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <ul>
 * <li> show/dismiss progress dialog</li>
 * <li> show toasts</li>
 * <li> show alert dialog </li>
 * <li> expand collapse animations </li>
 * <li> show snackbar </li>
 *  <li> add format methods for dates </li>
 * <li> some commonly used functions</li>
 * </ul>
 * Show dialogs, snackbars, toasts etc.
 */
public class CommonUtil implements Constants {
   /**
    * Holds the alert dialog currently tracked. showCustomAlertDialog, showStyledAlertDialog and
    * showDualButtonDialog dismiss and null it before replacing it. Their default button listeners
    * dismiss whatever it refers to at click time.
    */
   public static AlertDialog alertDialog;
   /**
    * Loading dialog created by showLoadingDialog and set back to null by dismissLoadingDialog.
    * Only one reference is kept, so a second show call first dismisses the earlier dialog and then
    * replaces it.
    */
   public static Dialog loadingDialog;
   /**
    * Frame animation drawn in the loading dialog's icon. dismissLoadingDialog stops it but leaves
    * the reference in place, and the next showLoadingDialog overwrites it.
    */
   public static AnimationDrawable loadingAnimation;
   /**
    * Last toast shown by showToast, kept so the next call can cancel it before showing a new one
    * instead of letting messages queue up.
    */
   public static Toast toast;

    /**
     * Enum for view types using with setViewTypeface
      */
    public enum ViewType {
         /**
          * Tells setViewTypeface which widget class to cast the view to before calling
          * setTypeface. The value must match the view's real class, or the cast throws
          * ClassCastException.
          */
         TEXTVIEW, BUTTON, EDITTEXT, RADIOBUTTON, CHECKBOX,CHECKEDTEXTVIEW
    }


    /**
     * Enum for Different size of files
     */
    public enum SizeUnit
    {
            /**
             * Units for getFileSize, ordered so that each step down the list is one more division
             * by 1024. BYTES returns the raw length.
             */
            BYTES,
            KILOBYTES,
            MEGABYTES,
            GIGABYTES,
            TERABYTES,
            PETABYTES,
            EXABYTES,
            ZETTABYTES,
            YOTTABYTES;
    }

    /**
     * Enum for different types of Fonts
     */
    public enum FontType {
        /**
         * Each constant maps in getTypeface to one font file under the assets fonts folder. Adding
         * a constant needs a matching case there and the file in assets.
         */
        CALIBRI,
        ICON_FONT,
        BEBAS,
        BEBAS_OLD,
        AWESOME,
        BT,
        EXAMPREP,
        ICON_FONT_EXAMPREP,
        OSWALD,
        WEBLYSLEEK_BOLD,
        WEBLYSLEEK
    }

    /**
     * Levels accepted by logMessage. Only e has a case there, and even that writes nothing, so
     * none of these values produces output.
     */
    public enum LogLevel{
        e,
        ERROR,
        v,
        i,
        w,
        wtf
    }


    /**
     * Returns File size of given file
     * @param file- File to get size of
     * @param sizeUnit-Unit in which to give size
     * @return size of the file in the given unit
     */
    public static double getFileSize( File file, SizeUnit sizeUnit) {
        // Works in double so large sizes divide without integer truncation. For example, 5,242,880
        // bytes in MEGABYTES gives 5,242,880 / 1024 / 1024 = 5.0, and 1,536 bytes in KILOBYTES
        // gives 1.5. A file that does not exist has length 0 and yields 0.0.
        double presentSize = file.length();
        double nextSize = 0.0d;

        switch (sizeUnit) {
            case YOTTABYTES:
                nextSize = presentSize / 1024 / 1024 / 1024 / 1024 / 1024 / 1024 / 1024 / 1024;
                break;

            case ZETTABYTES:
                nextSize = presentSize / 1024 / 1024 / 1024 / 1024 / 1024 / 1024 / 1024;
                break;

            case EXABYTES:
                nextSize = presentSize / 1024 / 1024 / 1024 / 1024 / 1024 / 1024;
                break;

            case PETABYTES:
                nextSize = presentSize / 1024 / 1024 / 1024 / 1024 / 1024;
                break;

            case TERABYTES:
                nextSize = presentSize / 1024 / 1024 / 1024 / 1024;
                break;

            case GIGABYTES:
                nextSize = presentSize / 1024 / 1024 / 1024;
                break;

            case MEGABYTES:
                nextSize = presentSize / 1024 / 1024;
                break;

            case KILOBYTES:
                nextSize = presentSize / 1024;
                break;

            case BYTES:
                nextSize = presentSize;
                break;

        }
        return nextSize;
    }

    /**
     * Returns width or height of current window
     * @param context
     * @param height-If true than height otherwise it returns the window width
     * @return
     */
    public static float getScreenDimension(Context context, boolean height)
    {
        // The context is cast to Activity to reach its window manager. A non-Activity context
        // throws inside the try, and the method then returns 0 for either dimension. Values are
        // raw pixels of the default display, returned as floats.
        float heightValue=0,widthValue=0;
        try {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) (context)).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            heightValue = displayMetrics.heightPixels;
            widthValue = displayMetrics.widthPixels;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
        if( height )
            return heightValue;
        else
            return widthValue;
    }


    /**
     * Returns current Sdk version of device
     * @return
     */
    public static int getSdkVersion() {
        // isNewerThanAndroid6 reads this to choose between a file provider URI and a plain file
        // URI in openPdf.
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns intent for sharing an image
     * @param shareText
     * @param imgPath
     * @return
     */
    private static Intent createShareIntent(Context context, String shareText, File imgPath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        if(shareText!=null)
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // Another app may read the file only through the app's file provider
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imgPath);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return shareIntent;
    }

    /**
     * This method looks up the custom font in assets and returns its typeface.
     * @param context
     * @param fontType
     * @return
     */
    public static Typeface getTypeface(Context context, FontType fontType) {
        // fontName stays empty only if a constant lacks a case, and every current FontType has
        // one. Each call builds a new Typeface from assets with no caching, so every dialog that
        // applies fonts reloads the files. A missing asset makes createFromAsset throw.
        String fontName = "";
        switch (fontType) {
            case CALIBRI:
                fontName = "calibri.ttf";
                break;
            case ICON_FONT:
                fontName = "icomoon.ttf";
                break;
            case BEBAS:
                fontName = "BebasNeue.otf";
                break;

            case BEBAS_OLD:
                fontName = "bebas_o.ttf";
                break;

            case AWESOME:
                fontName = "awesome.ttf";
                break;

            case BT:
                fontName = "bt.ttf";
                break;

            case EXAMPREP:
                fontName = "examprep.ttf";
                break;

            case ICON_FONT_EXAMPREP:
                fontName = "icomoon_examprep.ttf";
                break;

            case OSWALD:
                fontName = "oswald.ttf";
                break;

            case WEBLYSLEEK_BOLD:
                fontName = "weblysleekuisl.ttf";
                break;

            case WEBLYSLEEK:
                fontName = "webly.ttf";
                break;

            default:
                break;
        }

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
        return typeface;
    }

    /**
     * Fonts loading from assets in TextView with Html Parsing
     * @param context
     * @param textView
     * @param html
     * @return
     */
    public static Spannable getHtmlSpannable(Context context, TextView textView, String html){
        // HtmlImageGetter receives the target TextView so that images in img tags are resolved for
        // that view while the text is parsed. API 24 and later use the flag-based overload in
        // legacy mode, which matches the behaviour of the deprecated overload used on older
        // versions.
        Spannable span = null;
        HtmlImageGetter htmlImageGetter = new HtmlImageGetter(context, textView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
             span = (Spannable) Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, htmlImageGetter, null);
        } else {
            //noinspection deprecation
            span = (Spannable) Html.fromHtml(html, htmlImageGetter, null);
        }
        return span;
    }

    /**
     * used to get the locality from latitude and longitude
     * @param LATITUDE- latitude of a place
     * @param LONGITUDE- longitude of place
     * @param context
     * @return
     */
    public static String getAddress(double LATITUDE, double LONGITUDE, Context context) {


        // Asks Geocoder for at most one match and returns only its locality. An empty result list
        // throws IndexOutOfBoundsException inside the try, and I/O failures are caught too; both
        // end with the empty string. A match that has no locality returns null rather than the
        // empty string.
        String address="";
        try{
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(context, Locale.getDefault());

            addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            String locality = addresses.get(0).getLocality();
            logMessage(LogLevel.e, "IGA", "Address" + locality);
            return locality;
        }
        catch (Exception e){
            e.printStackTrace();
            logMessage(LogLevel.e, " CommonUtilies ", " getAddress "+e.toString());
        }


        return address;
    }

    /**
     * used to get date after specific number of days
     * @param daysAfter
     * @return
     */
    public static String getDateAfterDays(int daysAfter) {

        // Adds whole days through Calendar, so month and year boundaries roll over correctly, and
        // a negative daysAfter gives a past time. The current time of day is kept, and the result
        // uses the default locale and time zone in yyyy-MM-dd HH:mm:ss form.
        Date curDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);
        cal.add(Calendar.DATE, daysAfter);
        Date dateAfterDays = cal.getTime();

        String dateAfterAnyDays = "";

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            dateAfterAnyDays = dateFormat.format(dateAfterDays);
            return dateAfterAnyDays;

    }

    /**
     * Formatted timer to show on test start screen
     * @param millis timer in millis
     * @return
     */
    public static String  formatDuration(long millis) {
        // Each unit is derived from the full millisecond count, then the larger units are
        // subtracted. For 90,061,000 ms: days = 1, hours = 25 - 24 = 1, minutes = 1501 - 1440 - 60
        // = 1, seconds = 90,061 % 60 = 1, giving "1 day 01:01:01". For 125,000 ms the result is
        // "02:05", because zero hours drops the hour field.
        float fMillis =  millis;
        long days = Math.round(fMillis) / (24 * 60 * 60 * 1000);
        long hours = Math.round(fMillis) / (60 * 60 * 1000) - (24 * days);
        long minutes = Math.round(fMillis) / (60 * 1000) - (24 * 60 * days) - (60 * hours);
        long seconds = Math.round(fMillis) / 1000 % 60;

        // build the string
        String result = "";
        // Singular and plural day labels are chosen separately, and zero days adds no prefix at
        // all.
        if (days == 1)
        {
            result += String.format(Locale.ENGLISH, "%d day ", days);
        }
        if (days > 1)
        {
            result += String.format(Locale.ENGLISH, "%d days ", days);
        }
        if (hours > 0)
            result += String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
        else
            result += String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);

        return result;
    }


    /**
     * Create list of question ids with type,correct answer etc to send to server a json String
     * @param context
     * @param testId
     * @param testType
     * @param challenId
     * @return
     */
    public static String buildTestJson(Context context, String testId, int testType, String challenId) {

        // Returns "" on any failure, including a database error or a null cursor, because the
        // catch resets the result. The cursor is closed in finally on both paths.
        String testPattern="";
        Cursor testQuestionCursor = null;
        try {
            JSONObject jsonTest = new JSONObject();

            DatabaseManager db = getDatabase(context);
            // Reads the answered questions of this test for the user whose id is stored under
            // beta_id, passing "id" as the last argument to queryTable. Test id and user id go
            // through escapeSqlValue because they are spliced into quoted SQL literals. The test
            // id is matched with like, which in SQLite ignores ASCII case.
            testQuestionCursor = db.queryTable("test_details", new String[]{"question_id", "time", "answer_given", "result", "correct", "section_no", "ques_type"}, "test_id like '" + escapeSqlValue(testId) + "' AND user_id = '" + escapeSqlValue(PreferenceHelper.getString(context,"beta_id")) + "'", "id");

            // Start stamp, rating and comment are filtered by test id and user, but the name is
            // looked up by test id alone.
            String testName = db.getFirstValue("test_info", "test_name", "test_id like '" + escapeSqlValue(testId) + "'");
            String starttime = db.getFirstValue("test_info", "stamptime", "test_id like '" + escapeSqlValue(testId) + "' AND user_id = '" + escapeSqlValue(PreferenceHelper.getString(context,"beta_id")) + "'");
            String rating = db.getFirstValue("test_info", "rating", "test_id like '" + escapeSqlValue(testId) + "' AND user_id = '" + escapeSqlValue(PreferenceHelper.getString(context,"beta_id")) + "'");
            String comment = db.getFirstValue("test_info", "comment", "test_id like '" + escapeSqlValue(testId) + "' AND user_id = '" + escapeSqlValue(PreferenceHelper.getString(context,"beta_id")) + "'");

            logMessage(LogLevel.e, "Sandeep", "11 tname " + testName);
            logMessage(LogLevel.e, "Sandeep", "11 stamp time " + starttime);
            logMessage(LogLevel.e, "Sandeep","11 rating "+rating);
            logMessage(LogLevel.e, "Sandeep","11 comment "+comment);
            if (testType == 3) {
                testPattern = " test_type = \"" + testType + "\" test_taken = \"\" challenge_id = \"" + challenId + "\"";
            }
            logMessage(LogLevel.e, "Sandeep", "9 " + testName + testId);
            // The body always carries an empty username plus name, id and starttime. Values that
            // came back null from the database are put as null, and by org.json rules that leaves
            // the key out of the object.
            jsonTest.put("username", "");
            jsonTest.put("name", testName);
            jsonTest.put("id", testId);
            jsonTest.put("starttime", starttime);
            logMessage(LogLevel.e, "Sandeep", "8 " + testId);
            // Rating and comment travel only with type 1 tests whose id does not contain "gen".
            // The inner check also drops the pair when either value is empty or is the placeholder
            // "NA" in any case.
            if (!testId.contains("gen") && testType == 1 )
            {
                // Send rating and comment only when both are given
                if(!TextUtils.isEmpty(comment)&&!TextUtils.isEmpty(rating)
                        &&!comment.equalsIgnoreCase("NA")&&!rating.equalsIgnoreCase("NA")) {
                    jsonTest.put("comment",comment);
                    jsonTest.put("rating",rating);
                }
            }

            // Each cursor row becomes one object in questions, in the row order the query
            // returned. Numeric columns are read with getInt, and the two answer columns are read
            // as strings, so the server receives useranswer and correctanswer exactly as stored.
            // An empty cursor still sends an empty questions array.
            JSONArray testArray = new JSONArray();
            logMessage(LogLevel.e, "Sandeep", "777 " + testQuestionCursor.getCount());
            if (testQuestionCursor.getCount() > 0){
                testQuestionCursor.moveToFirst();
                logMessage(LogLevel.e, "Sandeep", "99999 " + testId);
                do {
                    JSONObject jsonQuestion = new JSONObject();
                    logMessage(LogLevel.e, "Sandeep","8888 "+testId);
                    jsonQuestion.put("sec_no", testQuestionCursor.getInt(testQuestionCursor.getColumnIndex("section_no")));
                    jsonQuestion.put("type", testQuestionCursor.getInt(testQuestionCursor.getColumnIndex("ques_type")));
                    jsonQuestion.put("qid", testQuestionCursor.getInt(testQuestionCursor.getColumnIndex("question_id")));
                    jsonQuestion.put("useranswer",testQuestionCursor.getString(testQuestionCursor.getColumnIndex("answer_given")));
                    jsonQuestion.put("correctanswer", testQuestionCursor.getString(testQuestionCursor.getColumnIndex("correct")));
                    jsonQuestion.put("result", testQuestionCursor.getInt(testQuestionCursor.getColumnIndex("result")));
                    jsonQuestion.put("time", testQuestionCursor.getInt(testQuestionCursor.getColumnIndex("time")));
                    testArray.put(jsonQuestion);
                }while (testQuestionCursor.moveToNext());
            }
            jsonTest.put("questions", testArray);
            testPattern= jsonTest.toString();
        }

        catch (Exception e) {
            e.printStackTrace();
            logMessage(LogLevel.e,"Sandeep", "5 "+e.toString());
            testPattern = "";
        }
        finally {
            if (testQuestionCursor != null)
                testQuestionCursor.close();
        }
        logMessage(LogLevel.e,"Sandeep","1"+testPattern);
        return testPattern;
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSqlValue(String value) {
        // Returns null for null input, which the caller then concatenates as the text null.
        // Otherwise it doubles every single quote, so it's becomes it''s and the quote cannot end
        // the SQL literal early.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns the file path with file name following externalfiles directory
     * @param context Context of application
     * @param fileDirectory sub directory to look into for file
     * @param fileName name of file to look for
     * @return returns path upto the sub directory name concatenated with fileName
     */
    public static String getExternalPath( Context context,String fileDirectory, String fileName){
        // Builds the path from the public storage root plus Android/data/<package>/files/ and the
        // subdirectory, without checking that it exists. For fileDirectory "pdf" and fileName
        // "a.pdf" the result ends in /files/pdf/a.pdf. An empty fileName returns the directory
        // path, and a null fileName throws on equals.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                + context.getPackageName() + "/files/" + fileDirectory;
        String filePath = path;
        if (!fileName.equals("")) {
            filePath += File.separator + fileName;
        }
        return filePath;

    }


    /**
     * This method formats a timestamp as a date String
     * @param timestamp Timestamp in long that is to be formatted
     * @return formatted String from timestamp
     */
    public static String formatTimestamp(Long timestamp)
    {
        // The Long parameter is unboxed by the Date constructor, so null throws
        // NullPointerException. The pattern uses the default locale and time zone and prints
        // day/month/year followed by 24-hour time.
        String date_string="";

        Date date = new Date(timestamp);
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            date_string = formatter.format(date);

        return date_string;
    }

    /**
     * This method formats date to a particular format
     * @param oldDate old date string in yyyy-MM-dd HH:mm:ss format
     * @param requiredDayOnly If true than gives day of the old date otherwise the month
     * @return if requiredDayOnly true than returns only day otherwise month string
     */
    public static String formatDate(String oldDate, boolean requiredDayOnly)
    {
        // Parses the stored yyyy-MM-dd HH:mm:ss text and prints either the two-digit day or the
        // short month name in the default locale. Both branches use the same output formatter,
        // already chosen from requiredDayOnly above. Text in any other shape raises ParseException
        // and returns "". A null oldDate throws instead, because only ParseException is caught.
        final String OLD_FORMAT = "yyyy-MM-dd HH:mm:ss";

        String date_string = oldDate;


        String newFormat="";

        if (requiredDayOnly)
            newFormat = "dd";
        else {
            newFormat = "MMM";
        }

        // Create object for SimpleDateFormat with input format of date
        SimpleDateFormat sdf_date = new SimpleDateFormat(OLD_FORMAT);

        // Create format object to print date in desired
        SimpleDateFormat sdf_dateOutputFormat = new SimpleDateFormat(newFormat);
        String formattedDate;

        try
        {
            // Parse the input date string using SimpleDateFormat parse() method
            Date date = sdf_date.parse(date_string);
            if (requiredDayOnly)
            {
                formattedDate = sdf_dateOutputFormat.format(date);
            }
            else
            {
                formattedDate = sdf_dateOutputFormat.format(date);
            }
        }
        catch (ParseException e)
        {
            formattedDate = "";
            e.printStackTrace();
        }

        return formattedDate;

    }

    //To get Gallery Photos and get their path
    public static ArrayList<String> getGalleryImagePaths(Activity CTX) {
        // Queries the media store for external images and collects the file-path column of every
        // row, with no filter or sort order. The query can return null, in which case the column
        // lookup throws. The list is empty when no images are found.
        Uri uri;
        Cursor cursor;
        int column_index_data=0, column_index_folder_name=0;
        ArrayList<String> listOfAllImages = new ArrayList<>();
        String absolutePathOfImage = null;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = { MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

        cursor = CTX.getContentResolver().query(uri, projection, null,
                null, null);

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);

            listOfAllImages.add(absolutePathOfImage);
        }
        cursor.close();
        return listOfAllImages;
    }

    //Count Down Timer, finishes the activity when it runs out

    public static void startCountdown(final Activity activity, int countdownInterval, int timeout) {
        // CountDownTimer takes the total time first and the tick interval second. timeout is
        // therefore the delay before the activity is finished, and countdownInterval only paces
        // the empty onTick. The timer is not stored anywhere, so callers have no handle to cancel
        // it.
        CountDownTimer mCountdownTimer = new CountDownTimer( timeout , countdownInterval) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {

                activity.finish();
            }
        };
        //start Timer
        mCountdownTimer.start();
    }

    /**
     * Show keyboard on view
     * @param activity
     * @param view
     */
    public static void showKeyboard(Activity activity, View view) {
        // showSoftInput with flags 0 asks for the keyboard for view. The request takes effect only
        // while view is the focused editor, so focus it before calling.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Send error reports to server for any exception occured in app
     * @param context
     * @param service_type
     * @param requestParams
     * @param result
     * @param e
     */
    public static void sendErrorReport(Context context, int service_type, FormBody.Builder requestParams, String result, Exception e) {
        try{
            // Filters before posting. Nothing is sent for a null, empty or blank result, for
            // exceptions whose text mentions "is your activity running?", or for any exception
            // other than JSONException. A null exception is allowed and is reported with an empty
            // stack trace string. The report is sent only when NetworkChecker says the device is
            // online, and any failure on this path is printed and swallowed.
            logMessage(LogLevel.e, "sendErrorReport", "service_type= "+service_type + " result= "+Log.getStackTraceString(e));
        if(result==null || result.length()==0 )
            return;

        if(result.trim().equalsIgnoreCase(""))
            return;

        if(e!=null && e.toString().contains("is your activity running?")) // this exception dont needed to report
            return;

            if(e==null || (e instanceof JSONException)) {  // only json exeption to be reported for now
            NetworkChecker checker = NetworkChecker.getInstance(context); //check internet connection exist
            if (checker.isOnline()) //Network connection exist
            {
                // A caller-supplied builder is reused, so type, result and exception are appended
                // to the original request fields; a null builder starts a fresh form. The post
                // goes to the fixed crash-report endpoint with request code 141. The callback
                // ignores the reply, so a failed delivery is not retried.
                if( requestParams==null)
                    requestParams = new FormBody.Builder();
                requestParams.add("type", service_type+"");
                requestParams.add("result", result);
                requestParams.add("exception", Log.getStackTraceString(e));
                final String url = "https://portal.example/app/exam_prep_app_upgraded/exam_prep.php/crash_report";
                ApiTask apiTask = new ApiTask();
                int connectiontype = 141;

                apiTask.configure(context ,url,requestParams, connectiontype, new ApiCallback()
                {
                    @Override
                    public void onResult( String result, int requestCode, boolean success)
                    {
                    }
                });
                apiTask.execute();
            }
                    }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }




    }

    /**
     * Changes The Font Type of View Textview,Button,EditText
     * @param context Context of App
     * @param viewName View whose typeface is changed
     * @param viewType View type like from view enum
     * @param fontType Font type like from our font type enum
     * @param style Style by default 0 accept like Bold &0
     */
    public static void setViewTypeface(Context context, View viewName,ViewType viewType, FontType fontType,int style)
    {
        // The font is loaded before the cast, so a missing font asset fails before the view is
        // touched. style goes straight to setTypeface, for example Typeface.BOLD, or 0 for normal.
        Typeface typeFace = getTypeface(context, fontType);
        switch (viewType)
        {
            case TEXTVIEW:
                ((TextView) viewName).setTypeface(typeFace, style);
                break;
            case BUTTON:
                ((Button) viewName).setTypeface(typeFace, style);
                break;

            case EDITTEXT:
                ((EditText) viewName).setTypeface(typeFace, style);

                break;

            case RADIOBUTTON:
                ((RadioButton) viewName).setTypeface(typeFace, style);
                break;


            case CHECKBOX:
                ((CheckBox) viewName).setTypeface(typeFace, style);
                break;

            case CHECKEDTEXTVIEW:
                ((CheckedTextView) viewName).setTypeface(typeFace, style);
                break;

        }
    }

    // Progress Dialog to show loading
    public static void showLoading(Context context, ApiTask task, String message, boolean cancelable, boolean canceledOnTouchOutside) {
        // The message argument is never displayed; only the task and the two cancel flags are
        // forwarded to showLoadingDialog.
        showLoadingDialog(context, task, cancelable, canceledOnTouchOutside);
	    
   
    }

    /**
     * Creates the loading dialog. Any earlier one is dismissed first, so the static fields refer
     * to a single dialog. Cancelling it, by back press or by an outside touch when those are
     * allowed, calls cancel(true) on apiTask, so the request stops with the dialog. The dialog is
     * shown only for an Activity that is not finishing and only if it is not already visible.
     * Other contexts still get the dialog built and the animation started, but nothing appears.
     */
    public static void showLoadingDialog(Context context, final ApiTask apiTask, boolean cancelable, boolean canceledOnTouchOutside) {
        if (context == null) {
            return;
        }

        dismissLoadingDialog();
      
        loadingDialog = new Dialog(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.loading_layout, null);

        // The container is made visible explicitly. The icon's background is set to loading_anim
        // and read back as an AnimationDrawable, so that resource must be an animation list, or
        // the cast throws.
        LinearLayout loadingLayout = (LinearLayout) contentView.findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);

        ImageView loadingImageView = (ImageView) loadingLayout.findViewById(R.id.loading_icon);
        loadingImageView.setBackgroundResource(R.drawable.loading_anim);
        loadingAnimation = (AnimationDrawable)loadingImageView.getBackground();


        try {
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(contentView);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (apiTask != null) {
                        apiTask.cancel(true);
                    }
                }
            });
            loadingAnimation.start();
            if (context instanceof Activity && !((Activity) context).isFinishing() && loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Open PDF after downloading
    public static void openPdf(final Context context, File pdfFilePath) {
        try {

            Intent intent=null;
            // From API 24 a file URI handed to another app is rejected, so newer devices use the
            // FileProvider authority with a read grant. Older devices use a plain file URI, and
            // NEW_TASK there permits starting from a non-Activity context.
            if(isNewerThanAndroid6()) {
                logMessage(LogLevel.e,"here ",""+isNewerThanAndroid6());
                Uri pdfUri;
                pdfUri = FileProvider.getUriForFile(context, "com.TalviMex.android.BetterThink.provider", pdfFilePath);
                // Setting the intent for pdf reader
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(pdfUri, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            else{
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(pdfFilePath), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }


            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // Shown when no installed app can view PDFs. The dialog offers a store search through
            // a market URI and a Later button, and both buttons dismiss it first. Other
            // exceptions, such as a file outside the provider's configured paths, are only logged.
            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.alert_dialog_pdf, null);

            TextView dialogTitle = (TextView)view.findViewById(R.id.dialog_title_text);
            TextView dialogMsg = (TextView) view.findViewById(R.id.dialog_message);
            TextView posBtn = (TextView) view.findViewById(R.id.dialog_pos_btn);
            TextView negBtn = (TextView) view.findViewById(R.id.dialog_neg_btn);
            dialogTitle.setText("No File Reader Found");
            dialogMsg.setText("Please install a file from Google Play");
            posBtn.setText("Install Now");
            negBtn.setText("Later");
            alert.setView(view);
            posBtn.setEms(6);
            final AlertDialog dialog = alert.create();
            posBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent i = new Intent(
                            Intent.ACTION_VIEW)
                            .setData(Uri
                                    .parse("market://search?q="
                                            + Uri.encode("microsoft office")));
                    context.startActivity(i);
                }
            });

            negBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
        catch (Exception e){
            logMessage(LogLevel.e, "Exception ", "openPDF "+e.toString());

            e.printStackTrace();
        }
    }

    // List of apps listing after sharing
    public static void shareFile( Context context, String packagename, Uri imageUri, String message)
    {
        // Builds one targeted copy of the share intent per resolved activity. It skips packages
        // whose lowercased name contains packagename, so packagename must be lowercase to match,
        // and it skips apps signed with the platform key. The first remaining intent becomes the
        // chooser's main target and the rest go in EXTRA_INITIAL_INTENTS, so the chooser is
        // limited to the filtered apps.
        final  List<Intent> targetedShareIntents = new ArrayList<>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("image/*");
        // The Uri's path is used directly as a file path, so imageUri must point at a local file
        // that the file provider can serve.
        File imgPath = new File(imageUri.getPath());
        android.content.pm.PackageManager pm = context.getPackageManager();
        // The query uses a complete share intent, with text and stream, so only activities that
        // accept that exact intent are listed. When none survive the filter, the method returns
        // without opening a chooser.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(createShareIntent(context, message, imgPath), 0);
        if (!resInfo.isEmpty())
        {
            for (ResolveInfo resolveInfo : resInfo)
            {
                Intent shareText = createShareIntent(context, message, imgPath);

                // skip the given package and system signed apps
                if (!resolveInfo.activityInfo.packageName.toLowerCase().contains(packagename)
                        && !isSystemSigned(resolveInfo.activityInfo.packageName, context.getPackageManager())) {
                    logMessage(LogLevel.e, "packageName", "" + resolveInfo.activityInfo.packageName);
                    shareText.setPackage(resolveInfo.activityInfo.packageName);
                    targetedShareIntents.add(shareText);
                }
            }

            if (targetedShareIntents.isEmpty())
                return;
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            context.startActivity(chooserIntent);

        }
    }
    // Alert dialog to show on app
    public static void showAlertDialog(Context context, String title, String text, View.OnClickListener onClickListener, int numberOfButtons) {
        // Null button texts make showCustomAlertDialog fall back to OK and Cancel.
        showCustomAlertDialog(context, title, text, onClickListener, numberOfButtons, null, null);
    }

    /**
     * Alert Dialog with style for showing messages
     * @param context
     * @param title
     * @param text
     * @param onClickListener
     * @param numberOfButtons
     * @param isCrossShow
     */
    public static void showAlertDialogWithStyle(Context context, String title, String text, View.OnClickListener onClickListener, int numberOfButtons, int isCrossShow) {
            // Null button texts give OK and Cancel. An isCrossShow of 0 hides the close icon, and
            // any other value shows it.
            showStyledAlertDialog(context, title, text, onClickListener, numberOfButtons, null, null,isCrossShow);
    }

    /**
     * Builds the plain alert from alert_dialog after dismissing the tracked one. A title that is
     * empty, or that equals "information" in any case after trimming, hides the header, separator
     * and close icon; the title text is still set on the hidden view, and a null title throws. The
     * dialog is not cancelable, so it closes only through its buttons or the close icon. A caller
     * listener replaces the positive button's default dismiss, so that listener must close the
     * dialog itself, for example with dismissAlertDialog.
     */
    public static void showCustomAlertDialog(Context context, String title, String text, View.OnClickListener onClickListener, int numberOfButtons, String positive_text, String negative_text) {
        
    	// dismiss previous opened dialog
            try
            {
                if(alertDialog!=null && alertDialog.isShowing())
                    alertDialog.dismiss();
            }
            catch ( Exception e)
            {
                e.printStackTrace();
            }finally {
                alertDialog = null;
            }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.alert_dialog, null);


        final TextView dialog_title;
        final TextView  cross_text;
        final TextView alert_msg;
        final Button positive_button, negative_button;
        final View view_separator;
        cross_text = (TextView) view.findViewById(R.id.cross);
        dialog_title = (TextView) view.findViewById(R.id.title);
        view_separator = view.findViewById(R.id.header_separator);
        alert_msg = (TextView) view.findViewById(R.id.text);
        positive_button = (Button) view.findViewById(R.id.positive);
        negative_button = (Button) view.findViewById(R.id.negative);

        //apply font
        setViewTypeface(context,cross_text, ViewType.TEXTVIEW,FontType.ICON_FONT,0);
        setViewTypeface(context,dialog_title, ViewType.TEXTVIEW,FontType.CALIBRI,0);
        setViewTypeface(context,alert_msg, ViewType.TEXTVIEW,FontType.CALIBRI,0);
        setViewTypeface(context,positive_button, ViewType.BUTTON,FontType.CALIBRI,0);
        setViewTypeface(context,negative_button, ViewType.BUTTON, FontType.CALIBRI,0);

        if(title.equals("") || title.trim().equalsIgnoreCase("information")) {
            dialog_title.setVisibility(View.GONE);
            view_separator.setVisibility(View.GONE);
            cross_text.setVisibility(View.GONE);
        }
            dialog_title.setText(title);

        alert_msg.setText(text);

        // if positive text null then set by default OK otherwise assign passed text
        if(TextUtils.isEmpty(positive_text))
            positive_text = "OK" ;
        positive_button.setText( positive_text );

        // Any count other than 2 hides the negative button, so 0, 1 or 3 all give a single button.
        // The negative text is still set on the hidden view.
        if (numberOfButtons != 2) {
            negative_button.setVisibility(View.GONE);
        }
        // if negative text null then set by default Cancel otherwise assign passed text
        if(TextUtils.isEmpty(negative_text))
            negative_text =  "Cancel";

        negative_button.setText(negative_text);
        builder.setCancelable(false);
        builder.setView(view);

        alertDialog =builder.create();

        if (onClickListener == null) {

            positive_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } else {

            positive_button.setOnClickListener(onClickListener);
        }

        negative_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Unlike the buttons, the close icon receives the caller's listener as is, with no default
        // dismiss behind it.
        cross_text.setOnClickListener(onClickListener);


        alertDialog.show();
    }

    /**
     *
     * @param context
     * @param title
     * @param text
     * @param onClickListener
     * @param numberOfButtons
     * @param positive_text
     * @param negative_text
     * @param isCross
     */
    public static void showStyledAlertDialog(Context context, String title, String text, View.OnClickListener onClickListener, int numberOfButtons, String positive_text, String negative_text, int isCross) {
        // dismiss previous opened dialog
        try
        {
            // Same replacement rule as the other alert methods: the tracked dialog is dismissed
            // and then cleared in finally, so the reference is dropped even if dismiss throws.
            if(alertDialog!=null && alertDialog.isShowing())
                alertDialog.dismiss();
        }
        catch ( Exception e)
        {
            e.printStackTrace();
        }finally {
            alertDialog = null;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_view, null);
        final Button posBtn;
        final Button negBtn;
        View dialogTitleView=null;

        final CustomTextView dialogTitle;
        final CustomTextView crossIcon;

        final TextView dialogMsg;

        // The dialog_view title bar holds both the title and the close icon. Hiding the bar for an
        // empty title therefore also hides the close icon, even when isCross asks for it.
        dialogTitleView = view.findViewById(R.id.dialog_view_title);
        dialogTitle = (CustomTextView)dialogTitleView.findViewById(R.id.dialog_title_text);
        crossIcon =  (CustomTextView)dialogTitleView.findViewById(R.id.cross_icon);

        dialogTitle.setFont(FontType.WEBLYSLEEK_BOLD,0);
        dialogMsg = (TextView) view.findViewById(R.id.dialog_message);
        posBtn = (Button) view.findViewById(R.id.dialog_pos_btn);
        negBtn = (Button) view.findViewById(R.id.dialog_neg_btn);
        //apply font
        setViewTypeface(context,dialogMsg, ViewType.TEXTVIEW,FontType.CALIBRI,0);
        setViewTypeface(context,posBtn, ViewType.BUTTON,FontType.CALIBRI,0);
        setViewTypeface(context,negBtn, ViewType.BUTTON, FontType.CALIBRI,0);
        crossIcon.setFont(FontType.ICON_FONT,0);
        dialogTitle.setFont(FontType.WEBLYSLEEK_BOLD,0);

        if(isCross==0)
            crossIcon.setVisibility(View.GONE);
        else
            crossIcon.setVisibility(View.VISIBLE);
        if(title.equals(""))
            dialogTitleView.setVisibility(View.GONE);

        dialogTitle.setText(title);




            // The message is parsed as HTML with the older fromHtml overload, so tags such as b or
            // br render. Plain text passes through unchanged, but a literal < must be escaped.
            dialogMsg.setText(Html.fromHtml(text));

        // if positive text null then set by default OK otherwise assign passed text
        if(TextUtils.isEmpty(positive_text))
            positive_text = "OK" ;
        posBtn.setText( positive_text );

        if (numberOfButtons != 2) {
            negBtn.setVisibility(View.GONE);
        }
        // if negative text null then set by default Cancel otherwise assign passed text
        if(TextUtils.isEmpty(negative_text))
            negative_text =  "Cancel";

        negBtn.setText(negative_text);


        alert.setView(view);

        alertDialog =alert.create();
        // Neither back press nor an outside touch closes this dialog. Unlike in
        // showCustomAlertDialog, the close icon always dismisses it, whatever listener the caller
        // passed.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        if (onClickListener == null) {

            posBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } else {

            posBtn.setOnClickListener(onClickListener);
        }

        negBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        crossIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Variant of showStyledAlertDialog with a separate negative listener. Each null listener falls
     * back to a plain dismiss, and a supplied one replaces it, so that listener must close the
     * dialog itself. The message uses the flag-based fromHtml on API 24 and later.
     */
    public static void showDualButtonDialog(Context context, String title, String text, View.OnClickListener onPositiveClickListener,View.OnClickListener onNegativeClickListener,  int numberOfButtons, String positiveText, String negativeText, int isCross) {
        // dismiss previous opened dialog
        try
        {
            if(alertDialog!=null && alertDialog.isShowing())
                alertDialog.dismiss();
        }
        catch ( Exception e)
        {
            e.printStackTrace();
        }finally {
            alertDialog = null;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_view, null);
        final Button posBtn;
        final Button negBtn;
        View dialogTitleView=null;

        final CustomTextView dialogTitle;
        final CustomTextView crossIcon;

        final TextView dialogMsg;

        dialogTitleView = view.findViewById(R.id.dialog_view_title);
        dialogTitle = (CustomTextView)dialogTitleView.findViewById(R.id.dialog_title_text);
        crossIcon =  (CustomTextView)dialogTitleView.findViewById(R.id.cross_icon);

        dialogTitle.setFont(FontType.WEBLYSLEEK_BOLD,0);
        dialogMsg = (TextView) view.findViewById(R.id.dialog_message);
        posBtn = (Button) view.findViewById(R.id.dialog_pos_btn);
        negBtn = (Button) view.findViewById(R.id.dialog_neg_btn);
        //apply font
        setViewTypeface(context,dialogMsg, ViewType.TEXTVIEW,FontType.CALIBRI,0);
        setViewTypeface(context,posBtn, ViewType.BUTTON,FontType.CALIBRI,0);
        setViewTypeface(context,negBtn, ViewType.BUTTON, FontType.CALIBRI,0);
        crossIcon.setFont(FontType.ICON_FONT,0);
        dialogTitle.setFont(FontType.WEBLYSLEEK_BOLD,0);

        if(isCross==0)
            crossIcon.setVisibility(View.GONE);
        else
            crossIcon.setVisibility(View.VISIBLE);
        if(title.equals(""))
            dialogTitleView.setVisibility(View.GONE);

        dialogTitle.setText(title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dialogMsg.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            dialogMsg.setText(Html.fromHtml(text));
        }



        // if positive text null then set by default OK otherwise assign passed text
        if(TextUtils.isEmpty(positiveText))
            positiveText = "OK" ;
        posBtn.setText( positiveText );

        if (numberOfButtons != 2) {
            negBtn.setVisibility(View.GONE);
        }
        // if negative text null then set by default Cancel otherwise assign passed text
        if(TextUtils.isEmpty(negativeText))
            negativeText =  "Cancel";

        negBtn.setText(negativeText);


        alert.setView(view);

        alertDialog =alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        if (onPositiveClickListener == null) {

            posBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } else {

            posBtn.setOnClickListener(onPositiveClickListener);
        }

        if (onNegativeClickListener == null) {

            negBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } else {

            negBtn.setOnClickListener(onNegativeClickListener);
        }

        crossIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }



    // Send crash report to the server
    public static void sendCrashReport(Context context, String linkURL, String result, Exception e) {
        try
        {
            // Applies the same filters and online check as sendErrorReport. It always starts a
            // fresh form whose first field is the failing linkURL, then posts to the same
            // crash-report endpoint with request code 141 and ignores the reply.
            logMessage(LogLevel.e, "sendErrorReport", " result= " + Log.getStackTraceString(e));
            if(result==null || result.length()==0 )
                return;

            if(result.trim().equalsIgnoreCase(""))
                return;

            if(e!=null && e.toString().contains("is your activity running?")) // this exception dont needed to report
                return;

            if(e==null || (e instanceof JSONException)) {  // only json exeption to be reported for now
                NetworkChecker checker = NetworkChecker.getInstance(context); //check internet connection exist
                if (checker.isOnline()) //Network connection exist
                {
                    FormBody.Builder requestParams = new FormBody.Builder();
                    requestParams.add("url", linkURL);
                    requestParams.add("result", result);
                    requestParams.add("exception", Log.getStackTraceString(e));
                    final String url = "https://portal.example/app/exam_prep_app_upgraded/exam_prep.php/crash_report";
                    ApiTask apiTask = new ApiTask();
                    int connectiontype = 141;

                    apiTask.configure(context ,url,requestParams, connectiontype, new ApiCallback()
                    {
                        @Override
                        public void onResult( String result, int requestCode, boolean success)
                        {
                        }
                    });
                    apiTask.execute();
                }
            }
        }catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }


    // Show toast on app

    public static void showToast(Context context, String lable, boolean centerInScreen)
    {
        // Cancelling the previous toast makes a rapid series of calls show only the latest message
        // instead of queuing them. Every toast here is short, and is centred when asked.
        if( toast != null ) // also cancel previous if exist
            toast.cancel();

        toast = Toast.makeText( context, lable, Toast.LENGTH_SHORT);
        if( centerInScreen)
            toast.setGravity( Gravity.CENTER,0,0);
        toast.show();
    }


    // Collapse view to show slide up effect on view
    public static void collapseView(final View view)
    {
        // Shrinks the layout height linearly from the measured height toward zero, then hides the
        // view at the final frame. The height parameter keeps its last shrunk value, so showing
        // the view again needs expandView or a reset height. The view must already be measured;
        // otherwise the height and the duration are both 0. Duration is one millisecond per dp, so
        // 300 px at density 2.0 runs for 150 ms.
        final int initialHeight = view.getMeasuredHeight();

        Animation anim = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                }else{
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

        // 1dp/ms
        anim.setDuration((int)(initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(anim);
    }

    // Show snackbar for retrying the service again on error
    public static void showRetrySnackbar(View view, Context context, View.OnClickListener onClickListener)
    {
        try
        {
            // Stays on screen until dismissed or until RETRY is tapped, which runs
            // onClickListener. The message comes from the no_network string, with a red action and
            // yellow text. Snackbar.make throws IllegalArgumentException when it finds no suitable
            // parent from view; that is printed and ignored.
            Snackbar snackbar = Snackbar.make(view, context.getString(R.string.no_network), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", onClickListener);
            snackbar.setActionTextColor(Color.RED);

            // Changing message text color
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            snackbar.show();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }catch (Exception e)
        {
            logMessage(LogLevel.e, "ShowSnack ", "Exception= "+ e.toString());
        }
    }

    // Show snackbar

    public static void showSnackbar( View view, String message)
    {
        try
        {
            // Returns quietly for a null view. Otherwise it shows a long snackbar, and a parent
            // lookup failure is printed rather than thrown.
            if(view== null || view.getContext()== null)
                return;
            Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                    .show();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }catch (Exception e)
        {
            logMessage(LogLevel.e, "ShowSnack ", "Exception= "+ e.toString());
        }
    }
    public static void showSnackbarWithDuration(View view, String message, boolean lengthIndefinite )
    {
        // 0 is the value of Snackbar.LENGTH_LONG, so false shows a long snackbar and true keeps it
        // until dismissed. There is no null check on view here; the exception from make is caught
        // below.
        int length = 0;
        if( lengthIndefinite)
            length = Snackbar.LENGTH_INDEFINITE;
        try
        {
            Snackbar.make(view, message, length)
                    .show();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }catch (Exception e)
        {
            logMessage(LogLevel.e, "ShowSnack ", "Exception= "+ e.toString());
        }
    }

    // Limit mobile number input to 10 digits

    public static void setMobileLengthFilter(EditText editText)
    {
        // Caps typed or pasted text at 10 characters. setFilters replaces any filters already on
        // the field, and nothing checks that the characters are digits.
        int maxLength = 10;
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    // Set height of listviews to see all items in it

    public static void setListViewHeight(ListView listView)
    {
        // Makes a ListView as tall as all its rows, so every row shows without the list scrolling.
        // Each adapter view is measured with unspecified height and the heights are summed, then
        // the dividers between rows are added. Three 100 px rows with a 2 px divider give 300 + 2
        // × 2 = 304. The previous row is passed back as convertView, so recycling adapters reuse
        // one view for measuring.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        int totalHeight = 0;

        for (int i = 0; i < listAdapter.getCount(); i++)
        {
            view = listAdapter.getView(i, view, listView);

            // Only the first row gets explicit layout params, so that a freshly inflated row
            // without params can be measured. Recycled rows keep the params they already have.
            if (i == 0 )
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);

    }
    // Apply Length Filter as per country code
    public static void applyLengthFilter(String countryCode, EditText editText) {
        // Codes other than +91 allow 15 characters. +91, an empty code or a null code allows 10,
        // matching isValidPhone.
        if (isNotIndiaCode(countryCode))
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        else
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
    }

    // Check network is available or not
    public static boolean isNetworkAvailable(Context context)
    {
        // Delegates to the NetworkChecker singleton, the same check the report senders use before
        // posting.
        NetworkChecker checker = NetworkChecker.getInstance(context);
        boolean isNetwork = checker.isOnline();
        return isNetwork;
    }
    /**
     * Returns whether the given permission is granted.
     */
    public static boolean hasPermission(Context context, String permission) {

        // Compares against PERMISSION_GRANTED, so a denied permission and one not declared in the
        // manifest both give false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED ;
    }

    /**
     * Returns true if the permissions in the provided permissions array are granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // True when no permission in the array is missing, which also makes an empty array true.
        return getMissingPermissions(context, permissions).size() <= 0;
    }


    // Tells whether file is of a given type or not

        public static boolean hasExtension(File file, String[] acceptedExtensions) {
            // Takes the text after the last dot of the file name and compares it with the list,
            // exactly and case-sensitively. "notes.tar.gz" yields "gz", and "scan.PDF" fails
            // against {"pdf"}. A name with no dot yields "", which matches only if the list
            // contains an empty string. A dot that comes before the last separator does not count.
            String extension = "";

            int i = file.getName().lastIndexOf('.');
            int p = Math.max(file.getName().lastIndexOf('/'), file.getName().lastIndexOf('\\'));

            if (i > p) {
                extension = file.getName().substring(i+1);
            }

            return Arrays.asList(acceptedExtensions).contains(extension);
        }


    /**
     * Returns true at the first character Character.isLetter accepts, which includes letters of
     * any script. An empty string gives false, and null throws.
     */
    public static boolean containsLetter(String data) {
        for (int i = 0; i < data.length(); i++) {
            if (Character.isLetter(data.charAt(i))) {
                return true;
            }

        }
        return false;
    }

    // Check whether the package is signed with the system signature
    public static boolean isSystemSigned(String packageName, PackageManager manager) {
        // Compares the package's first signature with the first signature of the platform package
        // "android"; a match means the app carries the platform key. A package that is not
        // installed gives false.
        try { PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            PackageInfo sys = manager.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            return packageInfo != null && packageInfo.signatures != null && sys.signatures[0].equals(packageInfo.signatures[0]);

        } catch (PackageManager.NameNotFoundException e) { }
        return false;
    }

    /**
     * Validates number for 10 digits on indian country code
     * <p>
     * For other countries accept up to 15 digits
     * @param countryCode
     * @param phoneNumber
     * @return
     */
    public static boolean isValidPhone(String countryCode, String phoneNumber) {
        // Codes other than +91 accept 5 to 15 characters, so "12345" passes. +91, an empty code or
        // a null code requires exactly 10. Only the length is checked.
        boolean isValid = false;

        if (isNotIndiaCode(countryCode)) {            return !TextUtils.isEmpty(phoneNumber)
                    && (phoneNumber.length() > 4 && phoneNumber.length() <= 15);
        } else {
            isValid = (!TextUtils.isEmpty(phoneNumber)
                    && phoneNumber.length() == 10);
        }

        return isValid;
    }

    /**
     * Converts each element with getInt, which also accepts numeric strings and truncates doubles.
     * If an element cannot be converted, the loop stops there. That slot and every later one stay
     * 0, so a partial array is returned instead of an error.
     */
    public static int[] jsonToIntArray(JSONArray jsonArray)
    {
        logMessage(LogLevel.e,"getIntArrayFromJSONArray", "jsonArray="+jsonArray.toString());
        int[] arr = new int[jsonArray.length()];
        try
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                arr[i] = jsonArray.getInt(i);
            }

        }
        catch ( Exception e)
        {
            e.printStackTrace();
        }
        logMessage(LogLevel.e,"getIntArrayFromJSONArray", "arr="+Arrays.toString(arr));
        return arr;
    }

    /**
     * Same shape as jsonToIntArray. getString turns numbers and booleans into their text, and a
     * JSON null becomes the text null.
     */
    public static String[] jsonToStringArray(JSONArray jsonArray )
    {
        logMessage(LogLevel.e,"getStringArrayFromJSONArray", "jsonArray="+jsonArray.toString());
        String[] arr = new String[jsonArray.length()];
        try
        {
        for (int i = 0; i < jsonArray.length(); i++)
        {
            arr[i] = jsonArray.getString(i);
        }

    }
        catch ( Exception e)
    {
        e.printStackTrace();
    }
        logMessage(LogLevel.e,"getStringArrayFromJSONArray", "arr="+Arrays.toString(arr));
        return arr;

    }

    /**
     * The pre-sized array lets toArray fill it directly, and the result keeps the list's order.
     */
    public static String[] toStringArray(List<String> data){
        return data.toArray(new String[data.size()]);
    }
    
  //to get encrypted values for request parameter
    public static FormBody.Builder buildRequestParams(Context context, String location){
        // Reads the stored beta_id, user_name and password, and runs each of them and the location
        // through encryptValue. It returns a form with keys b, u, p and l in that order, to which
        // the caller can add more fields.
        String b,u,p;
        u = PreferenceHelper.getString(context, "user_name");
        p = PreferenceHelper.getString(context, "password");

        FormBody.Builder requestParams =  new FormBody.Builder();

        b = encryptValue(PreferenceHelper.getString(context, "beta_id"));
        u = encryptValue(u);
        p = encryptValue(p);
        location = encryptValue(location);
        requestParams.add("b", b);
        requestParams.add("u", u);
        requestParams.add("p", p);
        requestParams.add("l", location);
        return requestParams;
    }

    /**
     * gets the user device info like device name, OS version and et
      * @return
     */

    public static String getDeviceInfo(){
        // Builds one line of build properties. The SDK name comes from using SDK_INT as an index
        // into the reflected fields of Build.VERSION_CODES, so it depends on the field order
        // reflection returns. An index past the end throws inside the try, and the method returns
        // "". There is no space before "Device Id" in the output.
        String deviceInfo = "";

        try {
            //===) write request string
            deviceInfo += ("MANUFACTURER=" + Build.MANUFACTURER
                    + " MODEL=" + Build.MODEL
                    + " RELEASE=" + Build.VERSION.RELEASE
                    + " SDK=" + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName()
                    + "Device Id "+Build.ID);

            logMessage(LogLevel.e,"req_string=", deviceInfo);
        }catch (Exception e){
            logMessage(LogLevel.e, "Exception req_string=", e.toString());
        }

        return deviceInfo;
    }

    

    /**
     * <p>
     * helper method to get the message from a server response
     *
     * @param downVoteResult
     * @return error message
     */
    public static String getErrorMessage(String downVoteResult) {
        // Returns the server's message field. It falls back to the default text when the response
        // is not JSON or has no message, since getString throws JSONException for a missing key.
        String msg = "Something went wrong";

        try {
            JSONObject downVoteResponse = new JSONObject(downVoteResult);
            msg = downVoteResponse.getString("message");
                    } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    //send all permissions which are not allowed
    public static List<String> getMissingPermissions(Context context, String[] requiredPermissions) {
        // Checks the permissions in order, so the returned list keeps the input order and repeats
        // duplicates.
        List<String> missingPermissions = new ArrayList<>();
        for (String requiredPermission : requiredPermissions) {
            if (!hasPermission(context, requiredPermission)) {
                missingPermissions.add(requiredPermission);
            }
        }

        return missingPermissions;
    }

    /**
     * Uses the focused view's window token, so with nothing focused the keyboard is left alone.
     * HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED.
     */
    public static void hideKeyboard(Activity activity){
        View view = activity.getCurrentFocus();
        if( view!=null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }


    //cancel all notification
    public static void cancelNotifications(Context context) {
        // cancelAll removes every notification this app has posted; the null check covers a
        // missing service.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) notificationManager.cancelAll();
    }

    /**
     * Gives a single OK button whose default listener dismisses the dialog.
     */
    public static void showSimpleAlert(Context context, String title, String msg){
        showAlertDialog(context, title, msg, null, 1);
    }


    /**
     * Measures the natural height once, sets the height to 0 and grows it linearly to that target.
     * At the final frame the height switches to WRAP_CONTENT, so later content changes can still
     * resize the view. Duration is one millisecond per dp, so a 240 px target at density 3.0 runs
     * for 80 ms.
     */
    public static void expandView(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    public static void showWarningSnackbar( View view, String message)
    {
        // A null view returns before make is tried. The warning drawable sits at the start of the
        // text: on API 17 and later the relative variant puts it on the right in right-to-left
        // layouts. The padding of 10 is in pixels.
        if(view== null || view.getContext()== null)
            return;
        try
        {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);

            // Get snackbar's text view
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.warning, 0, 0, 0);
            else
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning, 0, 0, 0);

            textView.setCompoundDrawablePadding(10);
            textView.setTextColor(Color.WHITE);


            // Show the snackbar
            snackbar.show();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }catch (Exception e)
        {
            logMessage(LogLevel.e, "ShowSnack ", "Exception= "+ e.toString());
        }
    }

    public static String getCurrentDate(){
        // Uses the default locale and time zone. The System.out line goes to the device log on
        // Android.
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => "+c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * returns android id which is unique for each android device
     * and never change for device
     * @param context
     * @return Android ID of device
     */
    public static String getAndroidId(Context context){
        // Reads Settings.Secure.ANDROID_ID. Any exception leaves the empty string.
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        return androidId;
    }

    /**
     * It returns token which user will send with each request
     * @param context
     * @param token
     * @return
     */
    public static String getToken(Context context, String token) {

        // The stored token is discarded when user_name or beta_id is missing. An empty token is
        // then rebuilt with EDProcess.encKey from the first non-blank of beta_id, user_name,
        // temp_username or a fixed default. temp_username is cleared right after use, so it feeds
        // one call only. A non-empty token passed in while both ids are present is returned
        // unchanged.
        logMessage(LogLevel.e,"cldr=", "getToken="+token);
        // clear token if there is no user name or beta id
        String user = PreferenceHelper.getString(context, "user_name");
        String beta = PreferenceHelper.getString(context, "beta_id");
        logMessage(LogLevel.e,"getToken ub","user="+user+" beta="+beta);
        if(user==null || user.trim().isEmpty()
                || beta==null || beta.trim().isEmpty())
        {
           token = "";
        }

        if (token == null || token.trim().isEmpty())
        {
            //first preference is beta id
            if (PreferenceHelper.getString(context, "beta_id") != null
                    && !PreferenceHelper.getString(context, "beta_id").trim().isEmpty()) {
                token = PreferenceHelper.getString(context, "beta_id");
                token = EDProcess.encKey(token);
            }//second preference is username or mobile number
            else if (PreferenceHelper.getString(context, "user_name") != null
                    && !PreferenceHelper.getString(context, "user_name").trim().isEmpty()) {
                token = PreferenceHelper.getString(context, "user_name");
                token = EDProcess.encKey(token);
            }//third preference is the temporary user name, which is cleared after use
            else if (PreferenceHelper.getString(context, "temp_username") != null
                    && !PreferenceHelper.getString(context, "temp_username").trim().isEmpty()) {
                token = PreferenceHelper.getString(context, "temp_username");
                token = EDProcess.encKey(token);
                PreferenceHelper.putString(context, "temp_username", "");
            } else {
                token = "1340076";  // default user
                token = EDProcess.encKey(token);
            }
        }
        logMessage(LogLevel.e,"cldr=", "getToken--token="+token);
        return token;
    }

    public static void showNoInternetSnackbar(View view) {
        try{
            // Same guard and error handling as showSnackbar, with a fixed connection message in
            // white text for a long duration.
            if(view== null || view.getContext()== null)
                return;
            Snackbar snackbar = Snackbar.make(view,"Please check your internet connection", Snackbar.LENGTH_LONG);

            snackbar.setActionTextColor(Color.RED);
            // Changing message text color
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }catch (Exception e)
        {
            logMessage(LogLevel.e, "ShowSnack ", "Exception= "+ e.toString());
        }

    }

    /**
     * True only when the response parses and its success field reads as the integer 1; getInt also
     * accepts "1" given as a string. A missing field or bad JSON gives false.
     */
    public static boolean isSuccessResponse(String serverResponse){
        boolean issuccess = false;
        try {

            JSONObject serverResponseJson = new JSONObject(serverResponse);
            if (serverResponseJson.getInt("success") == 1) {
                issuccess = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return issuccess;
    }

    public static String getCurrentDateTime(){

        // Uses the same pattern and default locale as getDateAfterDays called with zero days.
        String dateTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        return  dateTimeStr;
    }

    public static String getAppDataDir(Context context){

        // Appends the package name and /files/ directly to the string form of
        // getExternalFilesDir(null), with no separator in between. It creates the directory if
        // missing, but does not report a failed mkdirs; the path is returned either way.
        String basePath= "";

        try {
            basePath= context.getExternalFilesDir(null) + context.getApplicationContext().getPackageName()+"/files/";

            File myDir = new File(basePath);
            if(!myDir.isDirectory())
                myDir.mkdirs();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return basePath;
    }

    /**
     * Input is a whole number of seconds as text; Integer.parseInt throws on anything else. 2,700
     * gives "45 min", 3,600 gives "1 hr", and 7,800 is 130 minutes, shown as "2 hrs 10 min".
     * Leftover seconds are dropped.
     */
    public static String formatMinutes(String seconds) {
        int minutes = Integer.parseInt(seconds) / 60;
        if (minutes == 60)
            return minutes / 60 + " hr";
        else if (minutes > 60) {
            String hour = minutes / 60 + " hrs";
            return hour + " " + minutes % 60 + " min";
        } else
            return minutes + " min";
    }

    /**
     * Returns true without checking when user_name or beta_id is missing. An empty token is first
     * rebuilt from beta_id, which is non-blank at that point. EDProcess.decKey then decides the
     * result against the stored user and beta. Exceptions give false.
     */
    public static boolean isValidToken(Context context, String token) {
        String user =  PreferenceHelper.getString(context, "user_name");
        String beta =PreferenceHelper.getString(context, "beta_id");
        logMessage(LogLevel.e, "isValidEnc", "token="+token+" | user="+ user+" beta="+beta);
        try{
            if(user==null || user.trim().isEmpty()
                    || beta==null || beta.trim().isEmpty()) // nothing to check against without user and beta id
                return true;

            if( token==null || token.trim().isEmpty()) {
                String tempValue = beta.trim().isEmpty()?user:beta;
                token =EDProcess.encKey(tempValue);
                logMessage(LogLevel.e, "isValidEnc", "inside if token="+token);
            }

            return  EDProcess.decKey(token, user, beta);
        }
        catch (Exception e){
            e.printStackTrace();
            logMessage(LogLevel.e, "isValidEnc", "Exception="+e.toString());
            return false;
        }
    }

    //used to get app current version code
    public static int getAppVersionCode(Context context) {
        // Looking up the app's own package is not expected to fail, so NameNotFoundException is
        // rethrown as a RuntimeException.
        int versionCode = 0;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
        return versionCode;
    }

    public static String formatDateReadable(String toBeFormatted){
        // Parses in the English locale and prints the abbreviated English month, two-digit day and
        // four-digit year. Any failure, including null input, returns null rather than the empty
        // string that formatDate returns.
        SimpleDateFormat simpleInputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String formattedDate;
        try {
            Date dateParsed = simpleInputDateFormat.parse(toBeFormatted);
            SimpleDateFormat sdfDate = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            formattedDate = sdfDate.format(dateParsed).toString();
            return formattedDate;

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Clears the shared reference even if dismiss throws. Custom listeners passed to the alert
     * methods can call this to close their dialog.
     */
    public static void dismissAlertDialog() {
        try{
            if(alertDialog!=null && alertDialog.isShowing())
                alertDialog.dismiss();
        }
        catch (Exception e){
            e.printStackTrace();
        }finally {
            alertDialog = null;
        }
    }

    /**
     * Not centred, and cancels the previous toast through showToast.
     */
    public static void showShortToast( Context context, String message)
    {
        showToast( context, message, false);
    }

    /**
     * Maps a web image URL to the app's local copy by swapping the site prefix for the external
     * files path. The https prefix is replaced when the string contains https anywhere, otherwise
     * the http prefix. Only the bounds are decoded, so no pixel memory is allocated, and the width
     * is in pixels of the stored file.
     */
    public static int getImageWidth(String imagePath ){
        String newImagePath =imagePath.contains("https")? imagePath.replaceAll("https://www.portal.example/", "file:///storage/emulated/0/Android/data/com.TalviMex.android.BetterThink/files/"):imagePath.replaceAll("http://www.portal.example/", "file:///storage/emulated/0/Android/data/com.TalviMex.android.BetterThink/files/");
        Uri uri = Uri.parse(newImagePath);
        logMessage(LogLevel.e, " getDropboxIMGSize ", "uri "+uri);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        File f = new File(uri.getPath());
        BitmapFactory.decodeFile(f.getAbsolutePath(), o);
        int widthOfImage = o.outWidth;
        logMessage(LogLevel.e, " getDropboxIMGSize ", "uri imageWidth "+widthOfImage);
        return widthOfImage;

    }

    /**
    * returns the singleton instance of database which is opened
    * @param context application context
    * @return singleton instance of database which is opened
            */
    public static DatabaseManager getDatabase(Context context){
        // buildTestJson and any other caller share DatabaseManager's single instance.
        return DatabaseManager.getInstance(context);
    }

    /**
     * Stops the animation before dismissing, then nulls the dialog even when dismiss throws.
     * Calling it with no dialog open just clears the field.
     */
    public static void dismissLoadingDialog() {
        try{
            if(loadingAnimation != null)
            loadingAnimation.stop();
            if(loadingDialog!=null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
        catch (Exception e){
            e.printStackTrace();
        }finally {
            loadingDialog = null;
        }
    }

    /**
     * Gives device google account email
     * @param context
     * @return
     */
    public static String getDeviceEmail(Context context){
        // Returns the first account name, in AccountManager's order, that matches the email
        // pattern. With no match or on an error it returns the empty string.
        String emailId = "";
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+

        try {
            AccountManager accountManager = AccountManager.get(context);
            final Account account[] = accountManager.getAccounts();

            for (Account accounts : account) {
                if (emailPattern.matcher(accounts.name).matches()) {
                    emailId = accounts.name;
                    return emailId;
                }
            }
        }catch (Exception e){
            logMessage(LogLevel.e,"Exception while getting account", e.toString()+" ");
        }
        return emailId;
    }

    /**
     * gets enc value for passed value for request parameter
     * @param val
     * @return
     */
    public static String encryptValue(String val) {
        // Passes the value to EDProcess.encVal and returns its result unchanged;
        // buildRequestParams uses it for every form field.
        String encVal = EDProcess.encVal(val);

        logMessage(LogLevel.e, "getEncVal", "enc_val=" + encVal);
        return encVal;
    }

    /**
     * It is used to hide all opened dialogs
     */
    public static void dismissDialogs(){
        // Closes only the loading dialog; the alert dialog is left for dismissAlertDialog.
        dismissLoadingDialog();
    }

    /**
     * get file size in Kb
     * @param path
     * @return
     */
    public static int getFileSizeKb(String path) {
        // Integer division truncates to whole kilobytes, so 2,047 bytes gives 1, and a missing
        // file gives 0. The long passes through its text into parseInt, which throws for sizes
        // above the int range.
        long size = new File(path).length()/1024; //converting size to KB
        return Integer.parseInt(String.valueOf(size));
    }

    // True on Android 7.0 (API 24) and above
    public static boolean isNewerThanAndroid6() {
       return getSdkVersion()>23;
    }
    // Used to check app is in background or not 
	/**
     * method to check application is in background
     * @param context context on where to check
     * @return boolean value indicating application is in background or not
     */
    public static boolean isAppInBackground(Context context) {
        // Assumes the app is in the background until it finds a match. On API 21 and later it
        // scans running processes for one with foreground importance whose package list includes
        // this app. Older versions check whether the top activity of the most recent task belongs
        // to this package. Any exception, such as a null process list, leaves true.
        boolean isInBackground = true;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                for (ActivityManager.RunningAppProcessInfo appProcess : manager.getRunningAppProcesses()) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : appProcess.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().equals(context.getPackageName())) {
                    isInBackground = false;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return isInBackground;
    }

   

    

      

    

    /**
     * Prints the two-digit day, a newline and the short month name in the default locale from
     * yyyy-MM-dd HH:mm:ss input. Unparseable text gives the empty string, and null throws.
     */
    public static String formatDateWithLineBreak(String oldDate){
        final String OLD_FORMAT = "yyyy-MM-dd HH:mm:ss";
        String date_string = oldDate;

        // Create object for SimpleDateFormat with input format of date
        SimpleDateFormat sdf_date = new SimpleDateFormat(OLD_FORMAT);

        // Create format objects to print day and month
        SimpleDateFormat sdf_dateOutputFormat = new SimpleDateFormat("dd");
        SimpleDateFormat sdf_monthOutputFormat = new SimpleDateFormat("MMM");

        String formattedDate;

        try
        {
            // Parse the input date string using SimpleDateFormat parse() method
            Date date = sdf_date.parse(date_string);
            formattedDate = sdf_dateOutputFormat.format(date);

            formattedDate += "\n"+ sdf_monthOutputFormat.format(date);

        }
        catch (ParseException e)
        {
            formattedDate = "";
            e.printStackTrace();
        }

        return formattedDate;
    }


    /**
     * Writes nothing. The e case only reads msg.length(), so msg must be non-null for that level,
     * and every other level does nothing. The log calls throughout this class therefore produce no
     * output.
     */
    public static void logMessage(LogLevel logLevel, String tag , String msg ){
        switch (logLevel){
            case e:
                // logging is disabled, the message is not written anywhere
                msg.length();
                break;
            default:
                break;
        }
    }

    /**
     * Returns Activity.isTaskRoot, which is true when this activity is the first in its task. A
     * non-Activity context fails the cast and leaves the default of true.
     */
    public static boolean isActivityRoot(Context mContext){
        boolean isInBackground = true;
        try {
            isInBackground = ((Activity)mContext).isTaskRoot();
            logMessage( LogLevel.e,"CommonUtil", "isAppIsInBackground isInBackground="+isInBackground);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return isInBackground;
    }

    /**
     * Empty or null codes count as India, as does +91 in any case. Every other non-empty code,
     * including "91" without the plus, is treated as foreign.
     */
    public static boolean isNotIndiaCode(String countryCode) {
        return !TextUtils.isEmpty(countryCode)
                && !countryCode.equalsIgnoreCase("+91");
    }
}
