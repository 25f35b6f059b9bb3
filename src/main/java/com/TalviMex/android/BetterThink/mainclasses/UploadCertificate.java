/*
 * Shows a certificate image and lets the user share it. On start it either loads an image URL
 * passed in the intent or asks the server for one (request code 140). onResult reads the JSON
 * reply and, when it carries an "image" URL, hands it to loadImage. loadImage downloads the image
 * with Glide, turns it into a bitmap, writes a PNG copy to the public Downloads folder and keeps
 * that file's Uri for the share button. fetchCertificate sets sampleMode before the request, and
 * the Glide callback reads it later to decide whether the share button appears.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.TouchImageViewNew2;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import okhttp3.FormBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCertificate extends AppCompatActivity implements View.OnClickListener, ApiCallback {
    /**
     * Kept as a field so that onResult can attach the last request's parameters to an error report
     * when the reply cannot be parsed.
     */
    FormBody.Builder requestParams;
    Button uploadButton, sampleButton;
    TouchImageViewNew2 imageView;
    /**
     * Uri of the last PNG written by saveShareImage; null until an image has loaded, or when
     * writing the file failed, and passed as is to the share call.
     */
    private Uri imageUri;
    TextView errorMessageView, noItemText;
    /**
     * Set from the image_link intent extra or from the server's "image" field, and read by
     * loadImage, including on retries.
     */
    String imageLink = "";
    /**
     * True after fetchCertificate(false) and false after fetchCertificate(true); a launch with
     * image_link never calls fetchCertificate, so it keeps its default false and the share button
     * stays hidden on that path.
     */
    boolean sampleMode;
    ImageView networkError;

    /**
     * Returns a BitmapDrawable's own bitmap directly; any other drawable is rendered onto a new
     * ARGB_8888 bitmap of its intrinsic size, e.g. a drawable reporting -1 x 200 gets a 1 x 200
     * bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            final int width = drawable.getIntrinsicWidth();

            final int height = drawable.getIntrinsicHeight();

            // Fall back to 1 px when the drawable has no intrinsic size
            final Bitmap bitmap = Bitmap.createBitmap(width <= 0 ? 1 : width, height <= 0 ? 1 : height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must match the canvas so the drawable fills the whole bitmap; a drawable's
            // default bounds are empty, so without this nothing would be drawn.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        }
    }

    /**
     * Posts the user id and a sample flag to the certificate endpoint; the reply arrives in
     * onResult with request code 140. When offline, no request is made and only the network error
     * image is shown.
     */
    private void fetchCertificate(boolean isSample) {
        errorMessageView.setVisibility(View.GONE);
        networkError.setVisibility(View.GONE);
        // sharing is offered only for the user's own certificate, not for the sample
        sampleMode = !isSample;
        if (NetworkChecker.getInstance(this).isOnline()) {
            String userName = "";
            // Account type "1" sends the user_id preference; any other value sends beta_id
            // instead.
            if (PreferenceHelper.getString(this, "account_type").equalsIgnoreCase("1"))
                userName = PreferenceHelper.getString(this, "user_id");
            else
                userName = PreferenceHelper.getString(this, "beta_id");

            requestParams = new FormBody.Builder();
            requestParams.add("user_id", userName);
            // "1" asks for the sample certificate, "0" for the user's own.
            requestParams.add("sample", isSample ? "1" : "0");
            ApiTask mTask = BetterThink.getInstance().createApiTask();
            mTask.configure(UploadCertificate.this,
                    "https://cms.example/apps/study_app/study_app_20.php/bt_certificate",
                    requestParams, 140, UploadCertificate.this);
            mTask.execute();

            // Hides the no-item text and the sample button so they only come back if this reply
            // again reports no certificate.
            noItemText.setVisibility(View.GONE);
            sampleButton.setVisibility(View.GONE);
            CommonUtil.showLoading(UploadCertificate.this, null, "loading", false, false);
            networkError.setVisibility(View.GONE);
        } else {
            CommonUtil.dismissDialogs();
            networkError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.certi_upload);
        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.parent);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Certificate");
        uploadButton = (Button) findViewById(R.id.upload);
        uploadButton.setOnClickListener(this);
        imageView = (TouchImageViewNew2) findViewById(R.id.imageview);
        uploadButton.setVisibility(View.GONE);
        errorMessageView = (TextView) findViewById(R.id.error_message);
        errorMessageView.setOnClickListener(this);
        sampleButton = (Button) findViewById(R.id.sample_certificate_btn);
        sampleButton.setOnClickListener(this);

        noItemText = (TextView) findViewById(R.id.no_item);
        networkError = (ImageView) findViewById(R.id.no_network);
        networkError.setOnClickListener(this);

        if (getIntent().hasExtra("image_link")) {
            imageLink = getIntent().getStringExtra("image_link");
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "image_link", imageLink);
            loadImage();
        } else {
            fetchCertificate(false);
        }
    }

    /**
     * Writes the bitmap as a PNG with a millisecond timestamp in its name into the public
     * Downloads folder, creating the folder if needed, and returns a file Uri, or null when an
     * IOException occurs. PNG is lossless, so the quality value 90 has no effect.
     */
    public Uri saveShareImage(Bitmap shareImage_in) {
        Uri bmpUri = null;
        try {
            FileOutputStream out;
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            shareImage_in.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmpUri;
    }

    @Override
    public void onResult(String result, int requestCode, boolean success) {

        // The reply is processed when the task succeeded or the device still reports a network;
        // only when both fail is the network error image shown instead.
        if (success || CommonUtil.isNetworkAvailable(this)) {
            if (!result.toString().isEmpty()) {
                try {
                    JSONObject mObject = new JSONObject(result);

                    if (mObject.getInt("success") == 1) {
                        if (mObject.has("image")) {
                            imageLink = mObject.getString("image");
                            loadImage();
                        }
                    } else {
                        if (mObject.has("error") && mObject.getInt("error") == 1) {
                            CommonUtil.dismissDialogs();
                            noItemText.setVisibility(View.GONE);
                            errorMessageView.setVisibility(View.VISIBLE);
                            errorMessageView.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
                        } else {
                            CommonUtil.dismissDialogs();
                            noItemText.setVisibility(View.VISIBLE);
                            noItemText.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
                            sampleButton.setVisibility(View.VISIBLE);
                        }
                    }
                    return;
                } catch (JSONException je) {
                    je.printStackTrace();
                    // Covers malformed JSON and a missing "success" or non-numeric "error" key;
                    // the raw reply and request parameters go into the report.
                    CommonUtil.sendErrorReport(this, requestCode, requestParams, result, je);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            CommonUtil.dismissDialogs();
            noItemText.setVisibility(View.GONE);
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText(Html.fromHtml(CommonUtil.getErrorMessage(result)));
        } else {
            CommonUtil.dismissDialogs();
            networkError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.upload) {
            CommonUtil.shareFile(UploadCertificate.this, "com.talvimex", imageUri, "CERTIFICATE");
        } else if (v.getId() == networkError.getId()) {
            if (getIntent().hasExtra("image_link"))
                loadImage();
            else
                fetchCertificate(false);
        } else if (v.getId() == sampleButton.getId())
            fetchCertificate(true);
        else if (v.getId() == errorMessageView.getId())
            fetchCertificate(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When online, shows the loading dialog and hands imageLink to Glide; the callbacks below run
     * once the image is ready or the load fails. A failed load shows the network error image,
     * whose tap handler calls this method again.
     */
    void loadImage(){
        if (NetworkChecker.getInstance(this).isOnline()) {
            CommonUtil.showLoading(UploadCertificate.this, null, "loading", false, false);
            networkError.setVisibility(View.GONE);
            Glide.with(this)
                    .load(imageLink)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                GlideAnimation<? super GlideDrawable> glideAnimation) {
                            Bitmap bitmap = toBitmap(resource);
                            // The file is saved before the button is shown, so imageUri is already
                            // set by the time sharing becomes possible.
                            imageUri = saveShareImage(bitmap);
                            imageView.setImageBitmap(bitmap);
                            CommonUtil.dismissDialogs();
                            uploadButton.setVisibility(sampleMode ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            CommonUtil.dismissDialogs();
                            networkError.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            CommonUtil.dismissDialogs();
            networkError.setVisibility(View.VISIBLE);
        }
    }
}
