// Stand-in for the Google Places compat library's PlaceAutocomplete: opens the stand-in place picker
// (PlaceAutocompleteActivity) and reads the place picked there.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;

public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    static final String EXTRA_MODE = "mode";
    static final String EXTRA_TYPE_FILTER = "type_filter";
    static final String EXTRA_COUNTRY = "country";
    static final String EXTRA_PLACE_ID = "place_id";
    static final String EXTRA_PLACE_NAME = "place_name";

    /** The place in the picker's result. */
    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_PLACE_ID), intent.getStringExtra(EXTRA_PLACE_NAME));
    }

    public static class IntentBuilder {
        private final int mode;
        private AutocompleteFilter filter;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        public Intent build(Activity activity) {
            // The mode goes into the intent, but PlaceAutocompleteActivity never reads it, so
            // overlay and full-screen open the same plain screen, unlike the library.
            Intent intent = new Intent(activity, PlaceAutocompleteActivity.class).putExtra(EXTRA_MODE, mode);
            if (filter != null) {
                intent.putExtra(EXTRA_TYPE_FILTER, filter.getTypeFilter());
                intent.putExtra(EXTRA_COUNTRY, filter.getCountry());
            }
            return intent;
        }
    }
}
