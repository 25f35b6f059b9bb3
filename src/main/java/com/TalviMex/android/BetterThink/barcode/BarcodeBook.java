/*
 * Screen where the user opens a test's details either by typing a test code or by launching a
 * camera scanner; both paths start BarcodeDetails with the code in the "barcodeId" extra. Scanning
 * needs the camera permission. When it is missing, startScanner requests it and parks the scanner
 * class in pendingScanClass, and onRequestPermissionsResult launches that class once the grant
 * arrives. A help link, underlined in onCreate, opens a full-screen dialog showing the
 * barcode_popup image.
 */
package com.TalviMex.android.BetterThink.barcode;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.customViews.TouchImageView;
import com.TalviMex.android.BetterThink.mainclasses.BarcodeDetails;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.google.android.gms.common.api.CommonStatusCodes;

import java.util.regex.Pattern;

public class BarcodeBook extends AppCompatActivity implements View.OnClickListener {
    /**
     * Last code taken from the scanner result or from the input box; it is the value placed in the
     * "barcodeId" extra.
     */
    private String scannedCode;
    Button searchButton;
    Button scanButton;
    TextView helpLink;
    EditText testIdInput;
    RelativeLayout parentLayout;
    String testCode;
    /**
     * Allows letters, digits and hyphens only; the "*" also admits the empty string, but onClick
     * rejects empty input before this pattern is used.
     */
    Pattern testIdPattern = Pattern.compile("^[a-zA-Z0-9-]*$");

    /**
     * When the camera permission is already granted, the scanner starts at once for a result.
     * Otherwise only the permission request is sent and the launch is deferred to
     * onRequestPermissionsResult.
     */
    public void startScanner(Class<?> cls) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingScanClass = cls;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, HomePage.REQUEST_CODE_CAMERA_PERMISSION);
        }else
        startActivityForResult(new Intent(this, cls), HomePage.REQUEST_CODE_BARCODE_SCANNER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onActivityResult", "inside ");

        // Only scanner results are handled. On RESULT_OK with data, the "code" extra is forwarded
        // to BarcodeDetails; both failure paths are only logged, with nothing shown to the user.
        if (requestCode == HomePage.REQUEST_CODE_BARCODE_SCANNER) {
            String message = null;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    scannedCode = intent.getStringExtra("code");
                    message = "Barcode read: " + scannedCode;
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Success", message);
                    Intent i = new Intent(BarcodeBook.this, BarcodeDetails.class);
                    i.putExtra("barcodeId", scannedCode);
                    startActivity(i);
                    return;
                } else {
                    message = "No barcode captured, intent data is null";
                }
            } else {
                // The non-OK result code is turned into readable text through CommonStatusCodes,
                // for the log message only.
                message = String.format(getString(R.string.barcode_error),
                        CommonStatusCodes.getStatusCodeString(resultCode));
            }
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", message);
        }
    }

    @Override
    public void onClick(View view) {
        CommonUtil.hideKeyboard(this);
        int id = view.getId();
        switch (id) {
            case R.id.layout_barcodescan:
                startScanner(SimpleScannerActivity.class);
                break;
            case R.id.btn_search_sol:
                // testCode and scannedCode hold the same trimmed text: the first decides
                // emptiness, and the second is validated and sent.
                testCode = testIdInput.getText().toString().trim();
                scannedCode = testIdInput.getText().toString().trim();

                if (!testCode.isEmpty()) {
                    // Rejected when the code is a lone "-". When CommonUtil.containsLetter reports
                    // a letter, the code must match testIdPattern, contain a "-" and have no
                    // space, so "AB-12" passes and "AB12" fails. Otherwise it only needs no space
                    // and at most 10 characters: "1234567890" passes, while "12345678901" (11
                    // characters) fails.
                    if (scannedCode.equalsIgnoreCase("-") || (CommonUtil.containsLetter(scannedCode) ? !testIdPattern.matcher(scannedCode).matches() || scannedCode.contains(" ") || !scannedCode.contains("-") : scannedCode.contains(" ") || scannedCode.length() > 10)) {
                        CommonUtil.showSnackbar(parentLayout, "Please enter valid Test Id.");
                        return;
                    }
                    Intent i = new Intent(BarcodeBook.this, BarcodeDetails.class);
                    i.putExtra("barcodeId", scannedCode);
                    startActivity(i);
                } else {
                    CommonUtil.showShortToast(this, "Enter Test Code");
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_book_solution);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Test Code");
        searchButton = (Button) findViewById(R.id.btn_search_sol);
        scanButton = (Button) findViewById(R.id.layout_barcodescan);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        searchButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        testIdInput = (EditText) findViewById(R.id.ed_test_id);
        helpLink = (TextView) findViewById(R.id.help_test_code);

        helpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpImage();
            }
        });
        helpLink.setPaintFlags(helpLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * The toolbar up arrow acts like Back and then hides the keyboard; other items go to the
     * superclass.
     */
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
    /**
     * Scanner class to launch once the camera permission is granted; null means no scan is
     * waiting.
     */
    private Class<?> pendingScanClass = null;
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case HomePage.REQUEST_CODE_CAMERA_PERMISSION:
                // The grant is checked through CommonUtil.hasPermissions on the requested
                // permissions, not through grantResults. A denial only shows a toast, and the scan
                // is not retried.
                if (CommonUtil.hasPermissions(this, permissions)) {
                    if (pendingScanClass != null)
                        startActivityForResult(new Intent(this,
                                pendingScanClass), HomePage.REQUEST_CODE_BARCODE_SCANNER);
                } else {
                    Toast.makeText(this,
                            "Please grant camera permission to use the QR Scanner",
                            Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * Builds a borderless dialog that fills the window, showing the barcode_popup image loaded
     * through Glide at 640 by 960 pixels. The close view or a touch outside dismisses it, and a
     * new dialog is built on each call.
     */
    public void showHelpImage() {
        final Dialog builder = new Dialog(this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        builder.setCanceledOnTouchOutside(true);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                //nothing;
            }
        });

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
        DrawableTypeRequest<Integer> r = Glide.with(BarcodeBook.this).load(R.drawable.barcode_popup);
        r.override(640, 960);
        r.into(img);
        builder.addContentView(imageViewLayout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        Window window = builder.getWindow();
        // The window is set to match the parent in both directions, so the image dialog covers the
        // whole screen instead of wrapping its content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        builder.show();
    }
}
