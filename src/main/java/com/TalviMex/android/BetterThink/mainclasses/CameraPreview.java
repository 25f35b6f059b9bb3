/*
 * Hosts a camera preview and scales it to fit the view while keeping the chosen preview aspect
 * ratio. setCamera stores the camera, reads its supported preview sizes and requests layout.
 * onMeasure then picks the preview size from those sizes, and onLayout centres the first child
 * inside the view. The SurfaceHolder callbacks use the same camera field to attach the display
 * when the surface is created, start the preview when it changes and stop it when it is destroyed.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback{
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    Camera camera;
    /**
     * Filled by setCamera; stays null until a non-null camera is passed, and until then onMeasure
     * picks no preview size.
     */
    List<android.hardware.Camera.Size> supportedPreviewSizes;
    /**
     * Picked in onMeasure and read by onLayout and surfaceChanged.
     */
    android.hardware.Camera.Size previewSize;

    public CameraPreview(Context context, SurfaceView sv) {
        super(context);
        surfaceView = sv;
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Returns null when the list is null or empty; on equal height differences the earlier list
     * entry wins, because the comparisons are strict.
     */
    private Camera.Size chooseOptimalSize(List<Camera.Size> supportedPreviewSizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        // Example: a 1080x1920 portrait view gives 0.5625, so landscape sizes such as 1920x1080
        // (ratio 1.78) fail the tolerance and fall through to the height-only pass below.
        double targetRatio = (double) w / h;
        if (supportedPreviewSizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        double minDifferent = Double.MAX_VALUE;
        for (Camera.Size size : supportedPreviewSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - h) < minDifferent) {
                optimalSize = size;
                minDifferent = Math.abs(size.height - h);
            }
        }

        // Runs only when no size matched the ratio. With h=1920, heights 1080 and 720 differ by
        // 840 and 1200, so the 1080-high size is chosen.
        if (optimalSize == null) {
            for (Camera.Size size : supportedPreviewSizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays out children only when the bounds changed, so repeated passes with the same size
        // keep the earlier child position.
        if (changed && getChildCount() > 0) {
            final View child = getChildAt(0);

            final int width = r - l;
            final int height = b - t;

            // Falls back to the view's own size before a preview size is chosen, which makes the
            // child fill the view.
            int previewWidth = width;
            int previewHeight = height;
            if (previewSize != null) {
                // The display is rotated by 90 degrees, so the preview's width and height swap.
                previewWidth = previewSize.height;
                previewHeight = previewSize.width;
            }

            // Center the child SurfaceView within the parent.
            if (width * previewHeight > height * previewWidth) {
                final int scaledChildWidth = previewWidth * height / previewHeight;
                child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
            } else {
                // Example: width 1080, height 1920, preview 1920x1080 (1080x1920 once rotated)
                // gives a scaled height of 1920*1080/1080 = 1920, laid out from 0 to 1920.
                final int scaledChildHeight = previewHeight * width / previewWidth;
                child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes whatever size its parent allows. That size, not the child's size, is the
        // target for the preview size.
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (supportedPreviewSizes != null) {
            previewSize = chooseOptimalSize(supportedPreviewSizes, width, height);
        }
    }

    /**
     * A null camera clears the field but leaves the earlier size list and preview size in place.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (this.camera != null) {
            // requestLayout triggers a new measure pass, so previewSize is picked now that the
            // size list exists.
            supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
            requestLayout();

            // get Camera parameters
            Camera.Parameters params = this.camera.getParameters();

            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                // set the focus mode
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                // set Camera parameters
                this.camera.setParameters(params);
            }
            // Rotates the displayed preview by 90 degrees.
            this.camera.setDisplayOrientation(90);
        }
    }

    /**
     * Uses previewSize, which onMeasure sets only after setCamera has supplied the size list.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null && previewSize != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(parameters);
            requestLayout();
            camera.startPreview();
        }
    }

    /**
     * Binds the camera to this holder. An IOException is caught and ignored.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException ignore) {
            // Ignore
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
