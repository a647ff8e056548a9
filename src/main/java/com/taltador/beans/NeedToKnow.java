/*
 * Wraps a single description string that parcels as one string. The only constructor takes a
 * Parcel and is protected, so outside the package instances come through CREATOR. getDescription
 * returns the field as stored, null included.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class NeedToKnow implements Parcelable {
    String Description;

    protected NeedToKnow(Parcel in) {
        Description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NeedToKnow> CREATOR = new Creator<NeedToKnow>() {
        @Override
        public NeedToKnow createFromParcel(Parcel in) {
            return new NeedToKnow(in);
        }

        @Override
        public NeedToKnow[] newArray(int size) {
            return new NeedToKnow[size];
        }
    };

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }
}
