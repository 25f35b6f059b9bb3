/* Stand-in for Play services' LocationSettingsRequest (play-services-location; see README: location). */
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    public static final class Builder {
        /**
         * Requests and setAlwaysShow are dropped, unlike Play services.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
