/*
 * Shows a live camera preview above a grid of the JPEG and PNG files in the public DCIM/Camera
 * folder. The camera is held only between onResume and onPause. onResume opens it only while
 * CAMERA is granted and a camera exists, and onPause hands it back. loadImages is called from
 * outside and builds a new grid adapter from a fresh listing each time.
 */
package com.TalviMex.android.BetterThink.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.ImageGridAdapter;
import com.TalviMex.android.BetterThink.mainclasses.CameraPreview;
import com.TalviMex.android.BetterThink.model.ImageItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The Camera tab of ImagePicker: the live camera (CameraPreview, while the camera may be used) over
 * a grid of the photos the device's camera took (DCIM/Camera).
 */
public class CameraFragment extends Fragment {
    private CameraPreview preview;
    private Camera camera;
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        SurfaceView surface = new SurfaceView(getContext());
        preview = new CameraPreview(getContext(), surface);
        preview.addView(surface);
        ((FrameLayout) view.findViewById(R.id.camera_preview)).addView(preview);
        gridView = view.findViewById(R.id.gridView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && Camera.getNumberOfCameras() > 0) {
            try {
                // Camera.open throws a RuntimeException when the camera is busy or can't be
                // reached; the fragment then runs without one and onPause has nothing to release.
                camera = Camera.open();
                preview.setCamera(camera);
            } catch (RuntimeException inUse) {
                camera = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            // The preview is handed null before release, and the field is cleared so a repeated
            // onPause skips this block.
            preview.setCamera(null);
            camera.release();
            camera = null;
        }
    }

    public void loadImages() {
        ArrayList<ImageItem> photos = new ArrayList<>();
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        // listFiles gives null when the folder is missing or unreadable, so an empty array stands
        // in and the grid gets an empty list.
        for (File file : files == null ? new File[0] : files) {
            // The name is lowercased first, so IMG_1.JPG matches as img_1.jpg; .jpg, .jpeg and
            // .png pass and anything else, such as .mp4, is skipped.
            if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png)")) {
                ImageItem item = new ImageItem();
                item.setPath(file.getAbsolutePath());
                item.setName(file.getName());
                photos.add(item);
            }
        }
        gridView.setAdapter(new ImageGridAdapter(getActivity(), photos, getContext()));
    }
}
