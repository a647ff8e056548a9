// Stand-in for the Google Places compat library's Place: a place typed on the stand-in place picker.
package com.google.android.libraries.places.compat;

public class Place {
    private final String id;
    private final CharSequence name;

    public Place(String id, CharSequence name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }
}
