package com.google.android.gms.location.j.g;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.maps.model.LatLng;

/**
 * A place of a place buffer ({@code location.j.c_2}): one row of its DataHolder, read through
 * {@link i}. The row keeps the place's coordinates in the float columns {@code place_lat} and
 * {@code place_lng}; a row without them has no position.
 */
public final class f_2 extends i implements com.google.android.gms.location.j.b_2 {
    public f_2(DataHolder holder, int row) {
        super(holder, row);
    }

    @Override
    public LatLng a() {
        float latitude = a("place_lat", Float.NaN);
        float longitude = a("place_lng", Float.NaN);
        if (Float.isNaN(latitude) || Float.isNaN(longitude)) {
            return null;
        }
        return new LatLng(latitude, longitude);
    }
}
