/*
 * Carries one availability window as three strings, a from value, a to value and a status, through
 * Android parcels. The Parcel constructor reads the strings in the order writeToParcel writes
 * them. The from and to getters turn null into an empty string through checkNull, but the status
 * getter returns the raw field, which may be null.
 */
package com.taltador.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class AvailablityData implements Parcelable {

    String AvailableFrom;
    String AvailableTo;
    String AvailabilityStatus;

    public AvailablityData() {
    }

    /**
     * Read order must match writeToParcel: from, to, status.
     */
    protected AvailablityData(Parcel in) {
        AvailableFrom = in.readString();
        AvailableTo = in.readString();
        AvailabilityStatus = in.readString();
    }

    public static final Creator<AvailablityData> CREATOR = new Creator<AvailablityData>() {
        @Override
        public AvailablityData createFromParcel(Parcel in) {
            return new AvailablityData(in);
        }

        @Override
        public AvailablityData[] newArray(int size) {
            return new AvailablityData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(AvailableFrom);
        dest.writeString(AvailableTo);
        dest.writeString(AvailabilityStatus);
    }

    public String getAvailableFrom() {
        return checkNull(AvailableFrom);
    }

    public void setAvailableFrom(String availableFrom) {
        AvailableFrom = availableFrom;
    }

    public String getAvailableTo() {
        return checkNull(AvailableTo);
    }

    public void setAvailableTo(String availableTo) {
        AvailableTo = availableTo;
    }

    public String getAvailabilityStatus() {
        return AvailabilityStatus;
    }

    public void setAvailabilityStatus(String availabilityStatus) {
        AvailabilityStatus = availabilityStatus;
    }

    /**
     * Returns "" for null and the input otherwise, so callers of the from and to getters never
     * receive null.
     */
    private String checkNull(String data) {
        if (data == null) {
            data = "";
        }
        return data;
    }
}
