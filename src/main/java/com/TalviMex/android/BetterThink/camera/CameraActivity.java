/*
 * Each shot goes through capture. It checks the camera permission and asks for it, retrying from
 * onRequestPermissionsResult once granted. It then creates a new file under the app's external
 * Pictures folder, remembers it in pendingPath and hands a FileProvider URI to the camera app.
 * onActivityResult keeps the file only if the camera reported success and bytes were written, then
 * clears pendingPath. The list and the pending path survive recreation through the saved state,
 * and done or Back returns the list.
 */
package com.TalviMex.android.BetterThink.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes photos with the device's camera app, one after another, and returns their paths.
 * In: `count`, the photos the caller already has. Out: RESULT_OK with `SELECTED_PHOTOS`
 * (the JPEG paths taken here), or RESULT_CANCELED when none was taken.
 */
public class CameraActivity extends AppCompatActivity {
    private static final int CAPTURE = 1;
    private static final int CAMERA_PERMISSION = 2;
    /**
     * Paths of the photos kept so far, in the order they were taken.
     */
    private ArrayList<String> photos = new ArrayList<>();
    private String pendingPath;
    private int count;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Only feeds the total shown on screen; it is not sent back.
        count = getIntent().getIntExtra("count", 0);
        countText = findViewById(R.id.camera_count);
        findViewById(R.id.camera_take).setOnClickListener(v -> capture());
        findViewById(R.id.camera_done).setOnClickListener(v -> done());
        // On recreation the camera is not opened again; the restored pendingPath lets a result
        // that arrives after recreation still find its file.
        if (savedInstanceState != null) {
            photos = savedInstanceState.getStringArrayList("photos");
            pendingPath = savedInstanceState.getString("pending");
        } else {
            capture();
        }
        showCount();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("photos", photos);
        outState.putString("pending", pendingPath);
    }

    private void capture() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            CommonUtil.showShortToast(this, "No camera app found");
            return;
        }
        // A timestamped name gives each shot its own file, so an earlier photo is not overwritten.
        File photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo_" + System.currentTimeMillis() + ".jpg");
        pendingPath = photo.getPath();
        // getUriForFile needs a provider declared with this authority, the package name plus
        // ".provider", whose paths include this folder; otherwise it throws.
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".provider", photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The write grant lets the camera app save into this file through the URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CAPTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            capture();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot, or one that left the file empty or absent (length 0), is not added.
        if (requestCode == CAPTURE && resultCode == RESULT_OK && pendingPath != null && new File(pendingPath).length() > 0) {
            photos.add(pendingPath);
            showCount();
        }
        pendingPath = null;
    }

    private void showCount() {
        // Two numbers: photos taken here and the running total; with count 2 and three shots here
        // the text gets 3 and 5.
        countText.setText(getString(R.string.camera_photo_count, photos.size(), count + photos.size()));
    }

    private void done() {
        if (photos.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photos));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        done();
    }
}
