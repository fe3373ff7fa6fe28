// Stand-in for Play-services places' com.google.android.gms.location.places.ui.PlacePicker (not served;
// the picker is Play services' own map screen, which is not here). IntentBuilder.build asks for the
// picker's action; whoever answers it returns the place as the extras EXTRA_NAME, EXTRA_ADDRESS,
// EXTRA_LATITUDE and EXTRA_LONGITUDE, which getPlace reads.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlacePicker {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_NAME = "selected_place_name";
    public static final String EXTRA_ADDRESS = "selected_place_address";
    public static final String EXTRA_LATITUDE = "selected_place_latitude";
    public static final String EXTRA_LONGITUDE = "selected_place_longitude";

    private PlacePicker() {
    }

    /** The place in the picker's result, or null when it holds none. */
    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra(EXTRA_LATITUDE) || !data.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        final String name = data.getStringExtra(EXTRA_NAME);
        final String address = data.getStringExtra(EXTRA_ADDRESS);
        final LatLng latLng = new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place() {
            @Override
            public CharSequence getName() {
                return name != null ? name : "";
            }

            @Override
            public CharSequence getAddress() {
                return address != null ? address : "";
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static class IntentBuilder {
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
