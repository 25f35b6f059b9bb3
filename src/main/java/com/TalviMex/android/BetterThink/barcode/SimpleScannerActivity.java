/*
 * Camera screen that reads codes through a ZXingScannerView placed in content_frame, with a text
 * box for typing a test code instead. The camera runs only between onResume and onPause, and the
 * view calls handleResult with each decode. Decoded text containing "url-" is opened as a web
 * address with the user's beta_id appended. Any other decoded text, and any typed code that passes
 * the same checks as in BarcodeBook, starts BarcodeDetails, and the activity finishes after
 * handing off.
 */
package com.TalviMex.android.BetterThink.barcode;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.customViews.TouchImageView;
import com.TalviMex.android.BetterThink.mainclasses.BarcodeDetails;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import java.util.regex.Pattern;

public class SimpleScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler, View.OnClickListener {

    /**
     * Created in onCreate and added to content_frame, so hiding that frame also hides the camera
     * preview.
     */
    private ZXingScannerView scanner;

    /**
     * Read from preferences in onCreate and appended to scanned links in handleResult.
     */
    String betaId;
    private String scannedCode;
    Button searchButton;
    EditText testIdInput;
    TextView helpLink;
    RelativeLayout parentLayout;
    ViewGroup contentFrame;
    Pattern testIdPattern = Pattern.compile("^[a-zA-Z0-9-]*$");

    @Override
    public void handleResult(Result result) {
        if(result!=null) {
            String scanResult = result.getText();
	    /* Process Url Here */
            if(scanResult.contains("url-")) {
                String[] temp = scanResult.split("url-", 2);
                String url = temp[1] +"?beta_id="+betaId + "&callfrom=scan";
                url = URLUtil.guessUrl(url);
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));

            }
            else {
                Intent i = new Intent(SimpleScannerActivity.this, BarcodeDetails.class);
                i.putExtra("barcodeId", scanResult);
                startActivity(i);
            }

            // Finishing here closes the scanner behind the opened page or details screen.
            finish();
        }else{
            // A null result only shows a toast and leaves the activity open.
            Toast.makeText(this, getString(R.string.barcode_failure),  Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View view) {
        CommonUtil.hideKeyboard(this);
        int id = view.getId();
        switch (id) {
            case R.id.btn_search_sol:
                scannedCode = testIdInput.getText().toString().trim();
                if (!scannedCode.isEmpty()) {
                    // Same test id rules as in BarcodeBook: "-" alone fails, codes with a letter
                    // need a hyphen and only letters, digits and hyphens, and other codes need no
                    // space and at most 10 characters.
                    if (scannedCode.equalsIgnoreCase("-") || (CommonUtil.containsLetter(scannedCode) ? !testIdPattern.matcher(scannedCode).matches() || scannedCode.contains(" ") || !scannedCode.contains("-") : scannedCode.contains(" ")||scannedCode.length()>10)) {
                        CommonUtil.showSnackbar(parentLayout,"Please enter valid Test Id.");
                        return;
                    }
                    Intent i = new Intent(SimpleScannerActivity.this, BarcodeDetails.class);
                    i.putExtra("barcodeId", scannedCode);
                    startActivity(i);
                    // Unlike BarcodeBook, this screen closes once the details screen is started.
                    finish();
                } else {
                    CommonUtil.showShortToast(this, "Enter Test Code");
                }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Showing a hardware keyboard only shows a toast, while hiding it makes content_frame
        // visible again, undoing the focus listener below.
        switch (newConfig.hardKeyboardHidden) {
            case Configuration.HARDKEYBOARDHIDDEN_NO:
                Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
                break;

            case Configuration.HARDKEYBOARDHIDDEN_YES:
                contentFrame.setVisibility(View.VISIBLE);
                break;
        }


    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_scanner);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Scan QR Code");
        contentFrame = (ViewGroup)findViewById(R.id.content_frame);
        scanner =new ZXingScannerView(this) ;
        contentFrame.addView(scanner);

        searchButton = (Button) findViewById(R.id.btn_search_sol);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        searchButton.setOnClickListener(this);
        testIdInput = (EditText) findViewById(R.id.ed_test_id);

        testIdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // While the input box has focus, the camera frame is removed from the layout
                // (GONE), leaving its space to the text field.
                contentFrame.setVisibility(hasFocus?View.GONE:View.VISIBLE);
            }
        });
        helpLink = (TextView) findViewById(R.id.help_test_code);
        helpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpImage();
            }
        });
        helpLink.setPaintFlags(helpLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        betaId = PreferenceHelper.getString(this, "beta_id");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                CommonUtil.hideKeyboard(this);
                handled = true;
                break;
        }

        if (handled) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is stopped whenever the screen leaves the foreground, and onResume restarts
        // it.
        scanner.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered before the camera starts, so decodes reach handleResult.
        scanner.setResultHandler(this);
        scanner.startCamera();
    }
    /**
     * Builds the same full-screen help dialog as BarcodeBook.showHelpImage, but without a dismiss
     * listener.
     */
    public void showHelpImage() {
        final Dialog builder = new Dialog(this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        builder.setCanceledOnTouchOutside(true);

        final View imageViewLayout = getLayoutInflater().inflate(R.layout.full_screen_image_dialog, null);
        TouchImageView img = (TouchImageView) imageViewLayout.findViewById(R.id.touch_image_view);
        CustomTextView close=(CustomTextView)imageViewLayout.findViewById(R.id.tv_cross);
        close.setFont(CommonUtil.FontType.AWESOME, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                builder.dismiss();
            }
        });
        DrawableTypeRequest<Integer> r = Glide.with(this).load(R.drawable.barcode_popup);
        r.override(640, 960);
        r.into(img);
        builder.addContentView(imageViewLayout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        Window window = builder.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        builder.show();
    }
}
