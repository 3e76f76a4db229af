/*
 * Stand-in for PlaceAutocomplete of Google's places-compat library, which is not served here (and
 * Google Places cannot be reached). IntentBuilder makes the Intent that asks for a place search
 * (action PLACE_AUTOCOMPLETE, with the mode, filter and bounds as extras); nothing here answers it.
 * The result Intent carries the chosen place as the extras "address" (CharSequence) and "latLng"
 * (LatLng), and an error as "status" (Status).
 */
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    public static Place getPlace(Context context, Intent data) {
        return new Place(data.getCharSequenceExtra("address"), (LatLng) data.getParcelableExtra("latLng"));
    }

    public static Status getStatus(Context context, Intent data) {
        return data.getParcelableExtra("status");
    }

    public static class IntentBuilder {

        private final Intent intent = new Intent("com.google.android.libraries.places.compat.ui.PLACE_AUTOCOMPLETE");

        public IntentBuilder(int mode) {
            intent.putExtra("mode", mode);
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            intent.putExtra("typeFilter", filter.getTypeFilter());
            return this;
        }

        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            intent.putExtra("bounds", bounds);
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(intent).setPackage(activity.getPackageName());
        }
    }
}
