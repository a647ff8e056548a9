/*
 * Pairs a list of Gallery entries with a description and parcels both. Each entry is nested
 * through Gallery.CREATOR.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltador.Utility.Utility;

import java.util.ArrayList;

public class GalleryData implements Parcelable {
    /**
     * Starts empty, but the Parcel constructor replaces it with whatever createTypedArrayList
     * returns. If a null list was written, that result is null.
     */
    ArrayList<Gallery> Gallery = new ArrayList<>();
    String Description;

    protected GalleryData(Parcel in) {
        // The fully qualified name is needed because the field named Gallery shadows the class
        // name here.
        Gallery = in.createTypedArrayList(com.taltador.beans.Gallery.CREATOR);
        Description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(Gallery);
        dest.writeString(Description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GalleryData> CREATOR = new Creator<GalleryData>() {
        @Override
        public GalleryData createFromParcel(Parcel in) {
            return new GalleryData(in);
        }

        @Override
        public GalleryData[] newArray(int size) {
            return new GalleryData[size];
        }
    };

    public ArrayList<com.taltador.beans.Gallery> getGallery() {
        return Gallery;
    }

    public void setGallery(ArrayList<com.taltador.beans.Gallery> gallery) {
        Gallery = gallery;
    }

    public String getDescription() {
        // The description goes through Utility.checkNull rather than a helper in this class.
        return Utility.checkNull(Description);
    }

    public void setDescription(String description) {
        Description = description;
    }
}
