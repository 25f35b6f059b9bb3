/*
 * Displays one center on a Google map and offers ways to contact it. onCreate reads a
 * CenterLocation from the intent's "location" extra, parses its coordinates, keeps its name and
 * address for the marker, and requests the map asynchronously. onMapReady places a custom marker
 * there, moves the camera to it and installs a click listener. Tapping the marker opens a dialog
 * with the center's name and address, a button that opens EnquiryForm for that branch, and an icon
 * that opens the phone dialer.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.nearest_center.model.CenterLocation;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends FragmentActivity implements

        OnMapReadyCallback {
    private GoogleMap googleMap;
    Double latitude;
    Double longitude;
    String markerTitle = "";
    String markerSnippet;
    CenterLocation center;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);


         // The extra is required: if it is absent, center is null and the next line throws.
         // Latitude and longitude arrive as strings, and Double.parseDouble throws
         // NumberFormatException for a blank or non-numeric value, while "28.61" parses to 28.61.
         center = (CenterLocation)getIntent().getSerializableExtra("location");
        latitude = Double.parseDouble(center.getLatitude());
        longitude = Double.parseDouble(center.getLongitude());
        markerTitle = center.getName();
        markerSnippet = center.getAddress();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // onMapReady runs later, once the map is loaded, and reads the fields set above.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        LatLng latLng = new LatLng(latitude, longitude);

        MarkerOptions options = new MarkerOptions()
                .position(latLng);

        options.title(markerTitle);
        options.snippet(markerSnippet);
        options.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.map_icon));
        this.googleMap.addMarker(options);
        // Returning true from onMarkerClick consumes the tap, so this dialog replaces the map's
        // default behavior of showing the info window and centering on the marker.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MapsActivity.this);
                LayoutInflater inflater = LayoutInflater.from(MapsActivity.this);
                final View dialogView = inflater.inflate(R.layout.pop_up_map_window, null);
                TextView title = dialogView.findViewById(R.id.title);
                TextView cross = dialogView.findViewById(R.id.cross);
                TextView text = dialogView.findViewById(R.id.text);
                Button showInterest = dialogView.findViewById(R.id.showinterest);
                final CustomTextView callIcon = dialogView.findViewById(R.id.callIcon);
                callIcon.setFont(CommonUtil.FontType.AWESOME, 0);
                showInterest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the center's branch id and name so the enquiry is tied to this
                        // center.
                        Intent intent = new Intent(MapsActivity.this,EnquiryForm.class);
                        intent.putExtra("branch",center.getBranchId());
                        intent.putExtra("name",center.getName());
                        startActivity(intent);
                    }
                });
                callIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phoneNo = center.getPhone();
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
                        startActivity(call);
                    }
                });
                title.setText(marker.getTitle());
                text.setText(marker.getSnippet());
                dialogBuilder.setCancelable(true);
                dialogBuilder.setView(dialogView);

                // The dialog is created before the cross listener is set because that listener
                // dismisses this same instance. Because the dialog is cancelable, back or an
                // outside tap also closes it.
                final AlertDialog alertDialog = dialogBuilder.create();
                cross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
                return true;
            }
        });

        // The camera jumps straight to the marker at zoom 12 without animating.
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));

    }
}
