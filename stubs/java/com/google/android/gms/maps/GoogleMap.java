/*
 * Stand-in for Google Play services maps' GoogleMap (see README). It keeps the markers, the camera
 * target and zoom, and draws them as a list: one row per marker (a tap reaches the marker-click
 * listener, else shows the info window) and the shown info window (a tap reaches the info-window
 * listener). A drag on the map moves the camera and reports REASON_GESTURE.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private Marker infoWindow;
    private OnCameraMoveStartedListener cameraListener;
    private OnInfoWindowClickListener infoWindowListener;
    private OnMarkerClickListener markerListener;
    private LinearLayout view;
    private float dragX, dragY;
    private boolean dragging;

    GoogleMap() {
    }

    /**
     * Accepts options with no position, where the library throws IllegalArgumentException.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        render();
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindow = null;
        render();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        render();
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /** Called by Marker.showInfoWindow. */
    public void showInfoWindow(Marker marker) {
        infoWindow = marker;
        render();
    }

    /** The box the view shows: its size in pixels at the Web Mercator scale of the zoom. */
    LatLngBounds visibleBounds() {
        double degreesPerPixel = degreesPerPixel();
        // A view narrower or shorter than 320 pixels, or no view yet, counts as 320, and latitude
        // spans the same degrees per pixel as longitude, unlike the library's projection; at zoom
        // 2 that is 360 / 1024 degrees per pixel, so 112.5 degrees across.
        double halfWidth = Math.max(view == null ? 0 : view.getWidth(), 320) * degreesPerPixel / 2;
        double halfHeight = Math.max(view == null ? 0 : view.getHeight(), 320) * degreesPerPixel / 2;
        return new LatLngBounds(new LatLng(target.latitude - halfHeight, target.longitude - halfWidth),
                new LatLng(target.latitude + halfHeight, target.longitude + halfWidth));
    }

    private double degreesPerPixel() {
        return 360 / (256 * Math.pow(2, zoom));
    }

    View createView(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setOnTouchListener(this::drag);
        render();
        return view;
    }

    private boolean drag(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragX = event.getX();
            dragY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (!dragging && cameraListener != null) {
                cameraListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
            }
            dragging = true;
            double step = degreesPerPixel();
            // Latitude is not clamped nor longitude wrapped, so a long drag can pass ±90 and ±180,
            // which the library's LatLng prevents.
            target = new LatLng(target.latitude + (event.getY() - dragY) * step,
                    target.longitude - (event.getX() - dragX) * step);
            dragX = event.getX();
            dragY = event.getY();
            render();
        }
        return true;
    }

    private void render() {
        if (view == null) {
            return;
        }
        view.removeAllViews();
        TextView camera = new TextView(view.getContext());
        camera.setText("Camera " + target.latitude + ", " + target.longitude + " zoom " + zoom);
        view.addView(camera);
        for (final Marker marker : markers) {
            TextView row = new TextView(view.getContext());
            row.setText(marker.getTitle());
            if (marker.icon != null) {
                row.setCompoundDrawablesWithIntrinsicBounds(marker.icon.resourceId, 0, 0, 0);
            }
            row.setOnClickListener(v -> {
                // With no listener or a false return, only the info window shows; the library also
                // moves the camera to the marker.
                if (markerListener == null || !markerListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
            });
            view.addView(row);
        }
        if (infoWindow != null) {
            final Marker shown = infoWindow;
            TextView window = new TextView(view.getContext());
            window.setText(shown.getTitle() + "\n" + shown.getSnippet());
            window.setOnClickListener(v -> {
                if (infoWindowListener != null) {
                    infoWindowListener.onInfoWindowClick(shown);
                }
            });
            view.addView(window);
        }
    }
}
